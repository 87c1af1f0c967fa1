/*
 * Follows the newspaper path in EditionsActivity. The list first shows the subscription, and a
 * click on it replaces the rows with its two editions. Choosing download on the first edition
 * starts DownloadService. Robolectric only records started services, so the test builds the
 * service from the recorded Intent and keeps it in the service field for tearDown. edition() finds
 * a Content by title in the logged-in user's periodicals, and the test waits until that edition
 * reports FULLY_AVAILABLE with its zip on disk.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.App;
import be.jalrato.daisyonlineandroid.app.core.controller.BookshelfScreen;
import be.jalrato.daisyonlineandroid.app.core.download.DownloadService;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Newspaper editions: a subscription's editions listed, and an edition downloaded. */
@RunWith(RobolectricTestRunner.class)
public class EditionsJobsTest {
    /**
     * Set only once the download starts, and destroyed in tearDown.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        // service stays null if the test stopped before building it, hence the check.
        if (service != null) service.destroy();
        // Cancels any download the DownloadManager singleton still holds so none carries over to
        // the next test.
        DownloadManager.getInstance().cancelAll();
        StandIns.stop();
    }

    private static Content edition(String title) {
        // Looked up again on each call, so each check in a wait sees the edition's current state.
        for (Content content : SessionManager.getInstance().getCurrent().getUser().getPeriodicalsList()) {
            if (title.equals(content.getTitle())) return content;
        }
        throw new AssertionError("no edition " + title);
    }

    @Test
    public void aSubscriptionListsItsEditionsAndAnEditionIsDownloaded() {
        EditionsActivity activity = Robolectric.buildActivity(EditionsActivity.class).setup().get();
        // the process lifecycle does not reach each test's new App here; on a device it tells the app this once its activity starts
        ((App) RuntimeEnvironment.getApplication()).onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START);
        RecyclerView list = activity.findViewById(R.id.recyclerview_bookshelf);
        // Rows arrive later, so the wait is for an adapter with at least one row.
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("The Weekly Herald"), ShownRows.texts(list, R.id.textview_title));

        // The first row is the subscription; clicking it swaps the list for its editions, so the
        // wait is for a count of 2.
        list.getChildAt(0).performClick();
        StandIns.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        List<String> editions = ShownRows.texts(list, R.id.textview_title);
        assertEquals(List.of("The Weekly Herald 2026-12-11", "The Weekly Herald 2026-12-04"), editions);

        // chooseAndConfirm acts on the row with this title and confirms the downloadBook action.
        BookshelfScreen.chooseAndConfirm(list, editions.get(0), R.id.downloadBook);
        StandIns.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1.
        service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        StandIns.idleUntil(() -> edition(editions.get(0)).is("FULLY_AVAILABLE"));
        // getZipPath(true) gives the edition's zip path, which must now exist as a file.
        assertTrue(new File(edition(editions.get(0)).getZipPath(true)).exists());
    }
}
