/*
 * Tests book downloads from the online bookshelf. setUp logs in, grants the notification
 * permission, opens MainActivity, tells App the process has started and waits for the five tiles.
 * A test then either goes through the book's menu with BookshelfScreen and runStartedService,
 * which builds DownloadService from the intent the controller asked to start, or starts the
 * service directly with startService. The service field and DownloadManager's singleton outlive
 * each step, so tearDown destroys the service and cancels every download before StandIns.stop. The
 * three tests cover a full download into an encrypted zip and its removal, a start while the app
 * is in the background, and a Wi-Fi-only download on cellular data.
 */
package be.jalrato.daisyonlineandroid.app.core.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.App;
import be.jalrato.daisyonlineandroid.app.core.controller.BookshelfScreen;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;

import java.io.File;

import net.lingala.zip4j.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Downloading a book from the online bookshelf: the book's menu, BookshelfController starting DownloadService,
 * the resources fetched from the stand-in server and packed in the book's password-protected zip.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * The tile title of the book every test downloads.
     */
    private static final String TITLE = "A Small Garden";

    private MainActivity activity;
    private RecyclerView list;
    /**
     * Set by whichever start a test uses; it stays null when no service was built, which tearDown
     * checks.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the notification the first test reads back can be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the process lifecycle does not reach each test's new App here; on a device it tells the app this once its activity starts
        ((App) app).onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START);
        // The five-tile wait below means the shelf has loaded before any test taps it.
        list = activity.findViewById(R.id.recyclerview_bookshelf);
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        DownloadManager.getInstance().cancelAll();
        StandIns.stop();
    }

    /**
     * Looked up again in the session's content list on each call, so a poll sees the book's
     * current state.
     */
    private static Content book() {
        for (Content content : SessionManager.getInstance().getCurrent().getUser().getContentList()) {
            if (TITLE.equals(content.getTitle())) return content;
        }
        // Fails the test when the session has no book with TITLE.
        throw new AssertionError("no " + TITLE);
    }

    private ServiceController<DownloadService> startService(Content content) {
        // as BookshelfController starts it
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra("bookId", content.getId());
        intent.setAction("be.jalrato.daisyonlineandroid.action.start");
        // create runs onCreate, then startCommand delivers the intent with no flags and start id
        // 1.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private void chooseAndConfirm(int optionId) {
        BookshelfScreen.chooseAndConfirm(list, TITLE, optionId);
    }

    /** Runs the service the controller asked the system to start, as the system would. */
    private void runStartedService() {
        StandIns.idleUntil(() -> true);
        // The application's shadow only records the start the controller asked for; the service is
        // then built from that intent, as the system would.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        assertEquals(DownloadService.ACTION_START, intent.getAction());
        service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void downloadsTheBookIntoItsPasswordProtectedZipThenRemovesIt() throws Exception {
        chooseAndConfirm(R.id.downloadBook);
        runStartedService();

        Content book = book();
        // The status is polled through book(), since the download updates the session's content.
        StandIns.idleUntil(() -> book().is("FULLY_AVAILABLE"));
        File zip = new File(book.getZipPath(true));
        assertTrue(zip.exists());
        // The zip opens with the book's own password, and isEncrypted confirms it was written
        // encrypted.
        ZipFile zipFile = new ZipFile(zip, book.getPassword().toCharArray());
        assertTrue(zipFile.isEncrypted());
        assertNotNull(zipFile.getFileHeader("ncc.html"));
        assertNotNull(zipFile.getFileHeader("bk0001.wav"));
        // ncc.html is extracted into the app's cache folder to check its text.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzipped");
        zipFile.extractFile("ncc.html", out.getPath());
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(out, "ncc.html").toPath())).contains("A Small Garden"));

        // the book's notification ends with the completed message
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The expected text is the completed-status string formatted with the book's title.
        String completed = activity.getString(R.string.downloadservice_status_completed, TITLE);
        StandIns.idleUntil(() -> completed.contentEquals(
                shadowOf(shadowOf(notifications).getNotification(book.getDownloadId().hashCode())).getContentText()));

        chooseAndConfirm(R.id.removeDownload);
        // Checked right after the confirmation, with no wait.
        assertFalse(book().is("FULLY_AVAILABLE"));
        assertFalse(zip.exists());
    }

    @Test
    public void aStartThatComesWhenTheAppHasGoneToTheBackgroundStopsTheService() {
        ((App) RuntimeEnvironment.getApplication()).onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_STOP);

        service = startService(book());

        // The service stops itself and no download is ever registered under the book's id.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(DownloadManager.getInstance().getDownload(book().getDownloadId().hashCode()));
    }

    @Test
    public void wifiOnlyDownloadWaitsOnCellularDataAndCanBeCancelled() {
        // Wi-Fi-only downloads are switched on while the active network is a connected mobile one.
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, true);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        service = startService(book());

        int id = book().getDownloadId().hashCode();
        // The download is registered even though it may not proceed on this network.
        StandIns.idleUntil(() -> DownloadManager.getInstance().getDownload(id) != null);
        Download download = DownloadManager.getInstance().getDownload(id);
        // About 1.5 seconds of wall time pass; progress must still be 0 and ncc.html must not yet
        // exist in the book's folder.
        long end = System.currentTimeMillis() + 1500;
        StandIns.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, download.getProgress());
        assertFalse(new File(book().getDirectory().getPath(), "ncc.html").exists());

        // Cancelled from the book's menu, after which the book is no longer pending and the
        // manager has dropped the download.
        chooseAndConfirm(R.id.cancelDownload);
        StandIns.idleUntil(() -> !book().isPendingDownload());
        assertNull(DownloadManager.getInstance().getDownload(id));
    }
}
