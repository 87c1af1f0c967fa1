/*
 * Runs the OpenID Connect login end to end. setUp turns the flag on in both the app config and the
 * SessionManager, gives the NEWSPAPER server an auth block that redirects to CALLBACK, saves it
 * and selects it. The first test follows the browser intent from LoginActivity, posts the sign-in
 * form itself with signIn to get a code, passes the code back through deliver as a redirect, then
 * checks the session and its restore by SplashActivity. The second test covers a rejected code and
 * a redirect that arrives while a session exists.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.StartJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * OpenID Connect sign-in for the NEWSPAPER server: browser, redirect back into the app, logon with the bearer.
 * Runs switched to OpenID Connect as the README says: the config flag on, and an auth block on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenIdLoginJobsTest {

    /**
     * Redirect URI set in the auth block; redirects in the tests are built on it, and signIn
     * checks that the returned Location starts with it.
     */
    private static final String CALLBACK = "be.jalrato.daisyonlineandroid://oauth/callback";

    @Before
    public void setUp() {
        StandIns.startFresh();
        // The fields are set by name through reflection, so renaming them in the config or manager
        // classes makes setUp fail at run time.
        ReflectionHelpers.setField(Application.getInstance().getConfig(), "useOpenIDConnectAuthorization", true);
        // the session manager, which outlives a test, reads the flag once, when the app starts
        ReflectionHelpers.setField(SessionManager.getInstance(), "useOpenIDConnectAuthorization", true);
        // Picks the server whose type column is NEWSPAPER; the fresh database must hold one.
        Server newspapers = DatabaseManager.getInstance().queryFirstEquals(Server.class, "type", "NEWSPAPER");
        ReflectionHelpers.setField(newspapers, "auth", new Gson().fromJson("{\"url\": \"http://localhost:8766/oidc\","
                + " \"client_id\": \"daisyonlineandroid\", \"client_secret\": \"local-stand-in\","
                + " \"redirect_uri\": \"" + CALLBACK + "\"}", Server.Auth.class));
        // The stored row is updated as well as the cached object, so code that reads the server
        // from the database also sees the auth block.
        DatabaseManager.getInstance().update(newspapers);
        Cache.put(Key.SELECTED_SERVER, newspapers);
    }

    @After
    public void tearDown() {
        // Set back to false so later tests in the same run find the manager as the app started it.
        ReflectionHelpers.setField(SessionManager.getInstance(), "useOpenIDConnectAuthorization", false);
        Cache.remove(Key.SELECTED_SERVER);
        Cache.remove(Key.AUTHORIZATION_CODE);
        StandIns.stop();
    }

    @Test
    public void signInInTheBrowserThenBackIntoTheAppToMainAndTheNextStartRestoresTheSession() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login is clicked with empty fields; with OpenID on, this starts a browser view intent
        // instead of a logon request.
        login.findViewById(R.id.button_login).performClick();

        Intent browser = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri authorize = browser.getData();
        // clearQuery strips the parameters so the base can be compared. The parameters must then
        // give the code response type, the client id, the openid profile scope and the redirect of
        // the auth block.
        assertEquals("http://localhost:8766/oidc/authorize", authorize.buildUpon().clearQuery().build().toString());
        assertEquals("code", authorize.getQueryParameter("response_type"));
        assertEquals("daisyonlineandroid", authorize.getQueryParameter("client_id"));
        assertEquals("openid profile", authorize.getQueryParameter("scope"));
        assertEquals(CALLBACK, authorize.getQueryParameter("redirect_uri"));

        String code = signIn(authorize, "demo", "demo");

        // deliver returns the LoginActivity built from the redirect's intent. Its next start must
        // be MainActivity, with an OpenIDConnectSession for the NEWSPAPER server that carries both
        // a bearer and a cookie.
        Intent main = nextStarted(deliver(code));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Session session = SessionManager.getInstance().getCurrent();
        assertTrue(session instanceof OpenIDConnectSession);
        assertNotNull(((OpenIDConnectSession) session).getBearer());
        assertNotNull(session.getCookie());
        assertTrue(session.getServer().is("NEWSPAPER"));

        // the next start finds the stored user: no sign-in again
        String bearer = ((OpenIDConnectSession) session).getBearer();
        // Clearing mCurrent and the session list by reflection drops every session in memory while
        // the stored user stays. SplashActivity must then go straight to MainActivity with a
        // restored session that has the same bearer.
        ReflectionHelpers.setField(SessionManager.getInstance(), "mCurrent", null);
        SessionManager.getInstance().getSessions().clear();
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Session restored = SessionManager.getInstance().getCurrent();
        assertTrue(restored instanceof OpenIDConnectSession);
        assertEquals(bearer, ((OpenIDConnectSession) restored).getBearer());
    }

    @Test
    public void unknownCodeShowsTheLoginErrorAndDeepLinkWithSessionGoesToSplash() {
        // A code the server rejects: the cached code is still cleared, a login error dialog
        // appears, and no activity is started.
        LoginActivity login = deliver("not-a-code");
        assertNull(Cache.get(Key.AUTHORIZATION_CODE));
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.error_login_failed), LoginJobsTest.message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(login).getNextStartedActivity());

        // With a session present, the redirect leads to SplashActivity instead of LoginActivity,
        // and no code is left in the cache.
        StandIns.logIn();
        DeepLinkLoginActivity link = Robolectric.buildActivity(DeepLinkLoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(CALLBACK + "?code=x"))).setup().get();
        assertEquals(SplashActivity.class.getName(), nextStarted(link).getComponent().getClassName());
        assertNull(Cache.get(Key.AUTHORIZATION_CODE));
    }

    /** Delivers the redirect as the browser does, then runs the login screen it opens. */
    private static LoginActivity deliver(String code) {
        // The code is appended without URL encoding, so it must hold only characters that are
        // allowed in a query.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(CALLBACK + "?code=" + code));
        DeepLinkLoginActivity link = Robolectric.buildActivity(DeepLinkLoginActivity.class, redirect).setup().get();
        // DeepLinkLoginActivity must start LoginActivity, which is then built from that very
        // intent so it sees what the redirect passed on.
        Intent toLogin = nextStarted(link);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
    }

    /** Posts the sign-in form of the authorize page and returns the code of its redirect. */
    private static String signIn(Uri authorize, String user, String password) throws IOException {
        // Sends back each authorize parameter, its value URL-encoded, with an & after each one,
        // and then appends user and password without encoding. For example:
        // response_type=code&client_id=daisyonlineandroid&…&username=demo&password=demo.
        StringBuilder form = new StringBuilder();
        for (String name : authorize.getQueryParameterNames()) {
            form.append(name).append('=').append(URLEncoder.encode(authorize.getQueryParameter(name), "UTF-8")).append('&');
        }
        form.append("username=").append(user).append("&password=").append(password);

        HttpURLConnection http = (HttpURLConnection) new URL(authorize.toString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable here
        // instead of being acted on.
        http.setInstanceFollowRedirects(false);
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, http.getResponseCode());
        Uri location = Uri.parse(http.getHeaderField("Location"));
        http.disconnect();
        assertTrue(location.toString().startsWith(CALLBACK));
        // Returns null if the Location carries no code parameter.
        return location.getQueryParameter("code");
    }
}
