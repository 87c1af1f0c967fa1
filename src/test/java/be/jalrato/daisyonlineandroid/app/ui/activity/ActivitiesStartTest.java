/*
 * Starts the listed screens under Robolectric and checks that each one inflates the views its
 * layout is meant to hold. Problems go into one list, so a single run reports every broken screen
 * rather than stopping at the first. Most screens go through check, which first runs the cache
 * writes the screen's caller would make, then builds the activity and looks up the given view ids.
 * The sign-in callback screen is checked another way: it must start SplashActivity, and its views
 * are not looked at. Every failure is asserted together at the end.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.BrowseDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.ContentDiscoveryDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.MostReadDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.ReservationDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.SearchDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.SubscriptionDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.WishlistDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.AppFeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.ContentFeedBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each screen of the manifest, started as its caller starts it (a plain launch, with what the caller
 * caches first), shows its layout's key views. The EPUB reader is in EpubOpenJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesStartTest {
    /**
     * The session from setUp: its user owns the book the detail screens get, and its server is the
     * one the login screen is given.
     */
    private Session session;

    /**
     * Runs before each test: startFresh first, then logIn, whose session the test reads for its
     * user and server.
     */
    @Before
    public void setUp() {
        StandIns.startFresh();
        session = StandIns.logIn();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void everyScreenStartsWithItsViews() {
        // One book is shared by every detail screen and the content feedback screen, owned by the
        // logged-in user.
        Content book = new Content("quiet-fox", "The Quiet Fox", session.getUser());
        // Collects one line per problem instead of failing fast, so one run lists every screen
        // that broke.
        List<String> failures = new ArrayList<>();

        check(failures, PreparationActivity.class, null, R.id.progressbar_unzipper, R.id.textview_status);
        check(failures, OnBoardingActivity.class, null, R.id.pager, R.id.tablayout, R.id.button_next_done);
        check(failures, ServerSelectActivity.class, null, R.id.recyclerview_serverList);
        // As its caller does, the login check puts the session's server under SELECTED_SERVER
        // before the screen is built.
        check(failures, LoginActivity.class, () -> Cache.put(Key.SELECTED_SERVER, session.getServer()),
                R.id.textview_server_name, R.id.textinputlayout_username);
        check(failures, UnderConstructionActivity.class, null, R.id.fragment_container);
        check(failures, MainActivity.class, null, R.id.nav_view, R.id.recyclerview_bookshelf, R.id.bottom_navigation);
        check(failures, LocalBookshelfActivity.class, null, R.id.toolbar, R.id.recyclerview_bookshelf, R.id.button_add_files);
        check(failures, SearchActivity.class, null, R.id.recyclerview_bookshelf, R.id.textview_search_result_amount);
        check(failures, BrowseActivity.class, null, R.id.browse_recyclerview);
        check(failures, ContentDiscoveryActivity.class, null, R.id.content_discovery_recyclerview);
        check(failures, MostReadActivity.class, null, R.id.recyclerview_mostread);
        check(failures, WishlistActivity.class, null, R.id.recyclerview_wishlist);
        check(failures, ReservationsActivity.class, null, R.id.recyclerview_reservations);
        check(failures, SubscriptionActivity.class, null, R.id.recyclerview_bookshelf);
        check(failures, EditionsActivity.class, null, R.id.unread_info, R.id.new_error);
        check(failures, AnnouncementActivity.class, null, R.id.recyclerview_announcements);
        // All eight detail screens, the base DetailActivity included, get the same book under
        // DETAIL_CONTENT and must show its cover, title and authors.
        for (Class<? extends Activity> detail : List.of(DetailActivity.class, BrowseDetailActivity.class,
                ContentDiscoveryDetailActivity.class, MostReadDetailActivity.class, ReservationDetailActivity.class,
                SearchDetailActivity.class, SubscriptionDetailActivity.class, WishlistDetailActivity.class)) {
            // check runs this Runnable just before each build, so every detail screen is given the
            // book afresh and does not depend on an earlier screen's cache write.
            check(failures, detail, () -> Cache.put(Key.DETAIL_CONTENT, book),
                    R.id.imageview_bookcover, R.id.textview_title, R.id.textview_authors);
        }
        check(failures, SleepTimerActivity.class, null, R.id.textview_minutes, R.id.button_15_minutes);
        // The settings screen is built twice, once for each settings type put under SETTINGS_TYPE,
        // and must show its list either way. A failure line names only the class, so the two runs
        // read alike in the message.
        check(failures, SettingsActivity.class,
                () -> Cache.put(Key.SETTINGS_TYPE, SettingsController.SettingsType.BOOKSHELF), R.id.recyclerview_settings);
        check(failures, SettingsActivity.class,
                () -> Cache.put(Key.SETTINGS_TYPE, SettingsController.SettingsType.EPUB), R.id.recyclerview_settings);
        check(failures, AppFeedBackActivity.class, null, R.id.feedback_title, R.id.feedback_message);
        check(failures, ContentFeedBackActivity.class, () -> Cache.put(Key.FEEDBACK_CONTENT, book),
                R.id.feedback_title, R.id.feedback_message);
        check(failures, EulaActivity.class, null, R.id.webview_eula);
        // The in-app web view is given a local address under URL_TO_OPEN to load.
        check(failures, InternalWebViewActivity.class, () -> Cache.put(Key.URL_TO_OPEN, "http://localhost:8766/oidc"),
                R.id.webview);

        // The sign-in callback, with a session already on, goes back to the start screen.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("be.jalrato.daisyonlineandroid://oauth/callback?code=x"));
        // Built with a VIEW intent carrying a callback URI with a code parameter, the way a
        // sign-in redirect arrives, while a session is already logged in.
        Activity deepLink = Robolectric.buildActivity(DeepLinkLoginActivity.class, callback).setup().get();
        // The shadow reports what the screen started; null means it started nothing.
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        // The null check comes first, so the class-name comparison only runs when an intent was
        // started. Any started class other than SplashActivity is recorded as a failure.
        if (next == null || !SplashActivity.class.getName().equals(next.getComponent().getClassName())) {
            failures.add("DeepLinkLoginActivity: started " + next);
        }

        // The joined lines become the assertion message, so a failed run prints every broken
        // screen, one per line.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Records problems in failures and never throws. When cache is not null it runs first, to put
     * in place whatever the screen reads on creation. The ids are the views that must be found
     * once setup has run.
     */
    private static void check(List<String> failures, Class<? extends Activity> type, Runnable cache, int... ids) {
        String name = type.getSimpleName();
        try {
            if (cache != null) cache.run();
            // The explicit intent names the class itself, as a plain launch does. setup carries
            // the activity through its start-up lifecycle until it is visible.
            Activity activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type))
                    .setup().get();
            for (int id : ids) {
                // findViewById returns null for an id the inflated layout lacks. The message then
                // uses the resource entry name, for example "LoginActivity: no
                // textview_server_name".
                if (activity.findViewById(id) == null) {
                    failures.add(name + ": no " + activity.getResources().getResourceEntryName(id));
                }
            }
        } catch (Throwable e) {
            // Catches Throwable, not just Exception, so that errors thrown during inflation or by
            // the cache write are recorded too. The loop walks getCause down to the deepest cause,
            // because the outer exception may wrap the one that explains the failure.
            Throwable root = e;
            while (root.getCause() != null) root = root.getCause();
            // Both the outer throwable and the deepest cause are logged. They are the same object
            // when nothing was wrapped.
            failures.add(name + ": " + e + " / " + root);
        }
    }
}
