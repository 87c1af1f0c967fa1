/*
 * Starts a local HttpServer on a free port that answers /announcement with PAGE. Against it, and
 * against fixed URLs, the tests check four things: InternalWebViewActivity loads the URL the Cache
 * holds under Key.URL_TO_OPEN with JavaScript on; UnderConstructionActivity shows its label;
 * WebViewDialogFragment loads the page; and BannerWebView loads the page. Loaded content is read
 * from ShadowWebView's record of loadDataWithBaseURL. These checks therefore pass only when the
 * code fetches the page's HTML and hands it over that way, not through loadUrl. Each test destroys
 * the activities it built.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.ui.custom.BannerWebView;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.webview.WebViewDialogFragment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The drawer's help, privacy and accessibility links (the URL in the Cache, then the internal web
 * view), the drawer items without a screen, and the announcement page the bookshelf shows in its
 * web view dialog and banner.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

    private static final String PAGE = "<p>The library is closed on Monday.</p>";

    private HttpServer pages;
    private String pageUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and pageUrl is built from the port actually
        // bound.
        pages = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        pages.createContext("/announcement", ex -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the response, so the client is not left waiting on it.
            ex.close();
        });
        pages.start();
        pageUrl = "http://localhost:" + pages.getAddress().getPort() + "/announcement";
    }

    @After
    public void tearDown() {
        pages.stop(0);
    }

    @Test
    public void theDrawerLinksOpenInTheInternalWebView() {
        for (String url : new String[]{"https://library.example/personvern/?appLayout",
                "https://uustatus.no/nb/erklaringer/publisert/cfd62f64-640c-4ea4-849c-0a7ea9b80379",
                "https://library.example/hjelp/?kategori=library-app&appLayout"}) {
            // The URL has to be in the Cache before the activity is built, because the activity
            // reads it during setup.
            Cache.put(Key.URL_TO_OPEN, url);
            ActivityController<InternalWebViewActivity> screen = Robolectric.buildActivity(InternalWebViewActivity.class).setup();
            WebView web = screen.get().findViewById(R.id.webview);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
            // Each screen is destroyed before the next one is built, so only one is live per pass.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aDrawerItemWithoutAScreenShowsUnderConstruction() {
        ActivityController<UnderConstructionActivity> screen = Robolectric.buildActivity(UnderConstructionActivity.class).setup();
        String expected = screen.get().getString(R.string.label_under_construction);
        assertTrue(showsText(screen.get().getWindow().getDecorView(), expected));
        screen.pause().stop().destroy();
    }

    @Test
    public void theWebViewDialogShowsTheAnnouncementPageOrTheNoInternetText() {
        ActivityController<UnderConstructionActivity> host = Robolectric.buildActivity(UnderConstructionActivity.class).setup();

        Cache.put(Key.DIALOG_WEBVIEW_URL, pageUrl);
        host.get().show(WebViewDialogFragment.class);
        WebView web = awaitDialogWebView(host.get());
        StandIns.idleUntil(() -> loaded(web).contains(PAGE));
        // Both the page and a white background style appear in the loaded data, so the dialog
        // wraps the fetched page in HTML of its own.
        assertTrue(loaded(web).contains("background-color: #FFFFFF"));
        host.get().hide(WebViewDialogFragment.class);
        // Waiting until the fragment is gone makes the second show add a new fragment, so
        // awaitDialogWebView cannot return the old one.
        StandIns.idleUntil(() -> host.get().getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment") == null);

        // With the server stopped the fetch fails, and the dialog loads the no-internet text in
        // place of the page.
        pages.stop(0);
        host.get().show(WebViewDialogFragment.class);
        WebView offline = awaitDialogWebView(host.get());
        String noInternet = host.get().getString(R.string.error_no_internet);
        StandIns.idleUntil(() -> loaded(offline).contains(noInternet));
        host.pause().stop().destroy();
    }

    @Test
    public void theBannerShowsTheAnnouncementPageAndTakesTheClick() {
        ActivityController<UnderConstructionActivity> host = Robolectric.buildActivity(UnderConstructionActivity.class).setup();
        BannerWebView banner = new BannerWebView(host.get());
        AtomicBoolean clicked = new AtomicBoolean();
        // The click listener given to load is expected to fire for a click on the banner's view
        // with id view, not on its web view.
        banner.load(pageUrl, v -> clicked.set(true));

        WebView web = banner.findViewById(R.id.web_view);
        StandIns.idleUntil(() -> loaded(web).contains(PAGE));
        banner.findViewById(R.id.view).performClick();
        assertTrue(clicked.get());
        host.pause().stop().destroy();
    }

    private static WebView awaitDialogWebView(UnderConstructionActivity host) {
        // Polls until the fragment is added and has a view, since show does not attach it at once.
        StandIns.idleUntil(() -> {
            WebViewDialogFragment dialog = (WebViewDialogFragment) host.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment");
            return dialog != null && dialog.getView() != null;
        });
        return host.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment").getView().findViewById(R.id.web_view);
    }

    private static String loaded(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        // The shadow's record is null before any loadDataWithBaseURL call, and the empty string
        // then keeps contains false so that polling continues.
        return data == null ? "" : data.data;
    }

    private static boolean showsText(View view, String text) {
        // A match needs the exact text on a TextView that is shown; otherwise the search continues
        // depth-first through the children.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
