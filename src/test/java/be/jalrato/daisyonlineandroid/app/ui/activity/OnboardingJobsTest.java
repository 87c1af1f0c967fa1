/*
 * Covers OnBoardingActivity on a first start, where finishing the pages ends the first run and
 * goes on to server selection, and when opened from LoginActivity, where it only finishes. A third
 * test covers the EULA button on the login screen and the bundled eula.html it shows. Tests that
 * build LoginActivity first cache a stored server under Key.SELECTED_SERVER. tearDown removes that
 * key and ONBOARDING_FROM_LOGIN so neither carries over.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.StandIns;
import static be.jalrato.daisyonlineandroid.app.ui.activity.StartJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The onboarding pages of a first start, and the EULA the login asks to accept (config.json: supportsAcceptEula). */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    @Before
    public void setUp() {
        StandIns.startFresh();
    }

    @After
    public void tearDown() {
        Cache.remove(Key.SELECTED_SERVER);
        Cache.remove(Key.ONBOARDING_FROM_LOGIN);
        StandIns.stop();
    }

    @Test
    public void pagesThenDoneGoesToServerSelectAndEndsTheFirstRun() {
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.pager);
        Button button = onboarding.findViewById(R.id.button_next_done);
        // Three pages, so the loop clicks Next twice, from page 0 to 1 and from 1 to 2. Before
        // each click the label must read next, and after idling the main looper the pager must be
        // on the loop index.
        assertEquals(3, pager.getAdapter().getCount());

        for (int page = 1; page < 3; page++) {
            assertEquals(onboarding.getString(R.string.next_description), button.getText().toString());
            button.performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(onboarding.getString(R.string.done_description), button.getText().toString());
        // Read with a default of true, so the first run counts as on until the done click stores
        // false.
        assertTrue(SystemSettings.get(SystemSetting.FIRST_RUN, Boolean.class, true));
        button.performClick();

        assertEquals(ServerSelectActivity.class.getName(), nextStarted(onboarding).getComponent().getClassName());
        assertFalse(SystemSettings.get(SystemSetting.FIRST_RUN, Boolean.class, true));
    }

    @Test
    public void onboardingOpenedFromLoginGoesBackToIt() {
        Cache.put(Key.SELECTED_SERVER, DatabaseManager.getInstance().queryAll(Server.class).get(0));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The info link starts the onboarding. Robolectric does not run the started intent, so the
        // test builds OnBoardingActivity itself without that intent, and the from-login case is
        // still taken because it is carried through the cache key.
        login.findViewById(R.id.onboarding_info).performClick();
        assertEquals(OnBoardingActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ((ViewPager) onboarding.findViewById(R.id.pager)).setCurrentItem(2, false);
        onboarding.findViewById(R.id.button_next_done).performClick();

        assertTrue(onboarding.isFinishing());
        // No new activity is started: the onboarding returns to the login by finishing, and the
        // cache key is cleared.
        assertNull(shadowOf(onboarding).getNextStartedActivity());
        assertNull(Cache.get(Key.ONBOARDING_FROM_LOGIN));
    }

    @Test
    public void loginOffersTheEulaAndItsButtonShowsTheBundledText() throws Exception {
        Cache.put(Key.SELECTED_SERVER, DatabaseManager.getInstance().queryAll(Server.class).get(0));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.checkbox_accept_eula).getVisibility());
        login.findViewById(R.id.button_eula).performClick();
        assertEquals(EulaActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
        WebView web = eula.findViewById(R.id.webview_eula);
        // The WebView loads the eula.html asset. The asset is also opened directly; read returns
        // -1 only at end of stream, so a result of 0 or more shows the file is present and not
        // empty.
        assertEquals("file:///android_asset/eula.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("eula.html")) {
            assertTrue(asset.read() >= 0);
        }
    }

    /**
     * Runs every task queued on the main looper, so a page change posted by the click has happened
     * before the check.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
