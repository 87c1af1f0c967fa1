/*
 * Drives the announcements screen through its user paths, then checks both what it shows and what
 * the server holds afterwards. The first test starts from two unread announcements and deletes one
 * through two dialog confirmations. It then waits until the list, a MainController's drawer count
 * and the server all agree that one is left. The second test turns off the config's delete
 * support, so confirming marks an announcement as read instead. The third stops the server first,
 * so the fetch fails. open, press, unreadOnServer and drawer are the shared helpers for building
 * the screen, clicking dialog buttons, asking the server and recording drawer counts.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.controller.MainController;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ServiceAnnouncementsResponse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The announcements screen the drawer opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobsTest {

    /**
     * The session from setUp; unreadOnServer uses it to ask the server directly.
     */
    private Session session;
    /**
     * Set by open or by the failure test, and torn down in tearDown; it stays null if a test fails
     * before building the screen.
     */
    private ActivityController<AnnouncementActivity> screen;

    @Before
    public void setUp() {
        StandIns.startFresh();
        session = StandIns.logIn();
    }

    @After
    public void tearDown() {
        // The activity is paused, stopped and destroyed in that order, reversing setup, and before
        // StandIns.stop runs.
        if (screen != null) screen.pause().stop().destroy();
        StandIns.stop();
    }

    @Test
    public void listsUnreadAnnouncementsDeletesOneAndFeedsTheDrawerCount() {
        List<Integer> drawerCounts = new ArrayList<>();
        // The controller is built only for what it reports to the recording proxy; the unread
        // counts it renders end up in drawerCounts.
        new MainController(drawer(drawerCounts), RuntimeEnvironment.getApplication());

        RecyclerView list = open();
        // The server starts with two unread announcements. So there are two rows, and exactly one
        // count of 2 has been reported before anything changes.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(List.of(2), drawerCounts);
        // View holders exist only because open measured and laid out the list. Row 0 is the
        // maintenance notice.
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.announcement_title);
        assertEquals("The service will be down for maintenance on Sunday morning.", first.getText().toString());

        // open it, delete, confirm
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Two positive presses in turn. press reads the latest dialog each time, so the second
        // press acts on the dialog the first one brought up.
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);

        // the list and the drawer's count reload once the server has it (a bookshelf left open by an earlier test may
        // still post its own count of the fresh server's two)
        StandIns.idleUntil(() -> list.getAdapter().getItemCount() == 1 && drawerCounts.contains(1));
        // Only welcome is left unread, since row 0, maintenance, was the one deleted.
        assertEquals(List.of("welcome"), unreadOnServer());
    }

    @Test
    public void withoutDeleteSupportConfirmingMarksAsRead() throws Exception {
        // Flips a private config field by reflection. The finally block sets it back to true, so
        // later tests see delete support again.
        ReflectionHelpers.setField(Application.getInstance().getConfig(), "supportsDeleteAnnouncements", false);
        try {
            RecyclerView list = open();
            // Row 1 is the welcome announcement. With delete support off, the dialog hides its
            // negative button and leaves only the confirming one.
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            press(AlertDialog.BUTTON_POSITIVE);

            StandIns.idleUntil(() -> list.getAdapter().getItemCount() == 1);
            // Once marked read, welcome drops out of the server's unread list, and maintenance
            // remains.
            assertEquals(List.of("maintenance"), unreadOnServer());
        } finally {
            ReflectionHelpers.setField(Application.getInstance().getConfig(), "supportsDeleteAnnouncements", true);
        }
    }

    @Test
    public void aServerFailureShowsTheFetchError() {
        // The server is stopped before the screen starts, so the screen's fetch fails.
        StandIns.stop();
        screen = Robolectric.buildActivity(AnnouncementActivity.class).setup();
        // The error reaches the screen after setup returns, so the test waits for a dialog to
        // appear before reading it.
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.get().getString(R.string.error_announcements_fetching_failed), message.getText().toString());
        // On failure the list stays empty.
        assertEquals(0, ((RecyclerView) screen.get().findViewById(R.id.recyclerview_announcements)).getAdapter().getItemCount());
    }

    /**
     * Returns only once at least one row is bound. The list is then given a fixed frame, so the
     * RecyclerView creates holders for its visible rows, which findViewHolderForAdapterPosition
     * needs.
     */
    private RecyclerView open() {
        screen = Robolectric.buildActivity(AnnouncementActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.recyclerview_announcements);
        StandIns.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // measure(0, 0) passes UNSPECIFIED specs; layout then places the list in a 1000 by 2000
        // frame.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // The condition is always true; the call gives the click's queued work a chance to run
        // before the caller reads the next dialog.
        StandIns.idleUntil(() -> true);
    }

    private List<String> unreadOnServer() {
        AtomicReference<List<ServiceAnnouncementsResponse.Announcement>> result = new AtomicReference<>();
        // Asks the server with the app's own client. Errors are only printed, so after a failed
        // request result stays null and the wait below never sees a list.
        ServiceManager.getInstance().requestServiceAnnouncements(session).subscribe(result::set, Throwable::printStackTrace);
        StandIns.idleUntil(() -> result.get() != null);
        List<String> ids = new ArrayList<>();
        // Each announcement is reduced to its id, in the order the server returns them.
        for (ServiceAnnouncementsResponse.Announcement a : result.get()) ids.add(a.id);
        return ids;
    }

    /**
     * A dynamic proxy for UIHandler whose only recorded call is renderAnnouncementCount; its
     * argument is appended to counts.
     */
    private static MainController.UIHandler drawer(List<Integer> counts) {
        return (MainController.UIHandler) Proxy.newProxyInstance(AnnouncementJobsTest.class.getClassLoader(),
                new Class<?>[]{MainController.UIHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("renderAnnouncementCount")) counts.add((Integer) args[0]);
                    // Object methods get identity answers: equals compares references, hashCode is
                    // the identity hash and toString is the word drawer. Other interface methods
                    // fall through and return null.
                    if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "drawer";
                    return null;
                });
    }
}
