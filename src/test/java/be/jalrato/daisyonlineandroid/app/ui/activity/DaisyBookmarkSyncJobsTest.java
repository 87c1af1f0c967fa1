/*
 * Checks that bookmarks made in the DAISY reader, for a book opened from the online bookshelf,
 * reach the server and can be loaded back from it. openFromBookshelf follows the user's path from
 * MainActivity's shelf to the reader, then waits until the book has played to its end and paused.
 * addBookmark goes through the toolbar item and the add dialog, and onServer asks the server for
 * the book's bookmark labels through ServiceManager. The first test adds a bookmark, reloads it
 * after wiping the local copies, renames it and deletes it, comparing the server's labels after
 * each step. The second test cuts the network and checks that a unique upload work request is
 * queued. It then restores the network and runs UploadBookmarkWorker by hand.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.clips;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.player;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.App;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.BookmarkSet;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.AddBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.EditBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.app.core.workers.UploadBookmarkWorker;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Bookmarks of a book read from the server kept in step with the DAISY Online server's getBookmarks and setBookmarks. */
@RunWith(RobolectricTestRunner.class)
public class DaisyBookmarkSyncJobsTest {
    /**
     * The tile the test taps on the shelf; its content id is lighthouse-keeper, the id the server
     * is asked about below.
     */
    private static final String TITLE = "The Lighthouse Keeper";

    /**
     * Every clip the player has started, each as a file name and a number after @; it is filled
     * once openFromBookshelf has run.
     */
    private List<String> clips;
    private DaisyReaderActivity reader;
    private ReaderPlayback playback;

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
        playback = new ReaderPlayback();
    }

    @After
    public void tearDown() {
        // Playback stops before StandIns.stop, the reverse of the order in setUp.
        playback.stop();
        StandIns.stop();
    }

    /** Opens the book from the online bookshelf with a tap on its tile, as the user does, and reads it. */
    private DaisyReadable openFromBookshelf() {
        Application app = RuntimeEnvironment.getApplication();
        // After the main screen is built, the App is told by hand that the process reached
        // ON_START.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((App) app).onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START);
        RecyclerView shelf = main.findViewById(R.id.recyclerview_bookshelf);
        // The wait asks for all five books, so the tap below finds its tile among fully loaded
        // rows.
        StandIns.idleUntil(() -> shelf.getAdapter() != null && shelf.getAdapter().getItemCount() == 5);
        ShownRows.click(shelf, R.id.textview_title, TITLE);
        // peek leaves the intent queued, and getNextStartedActivity then takes it.
        StandIns.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The tap must open the DAISY reader and no other screen.
        assertEquals(DaisyReaderActivity.class.getName(), started.getComponent().getClassName());
        // The tap also cached the readable under Key.READABLE; it is read before the reader is
        // built.
        DaisyReadable readable = Cache.get(Key.READABLE);
        // The clip list is taken from the player before the reader runs, so no clip is missed.
        clips = clips(player().get());
        // The reader is given the exact intent the shelf started.
        reader = Robolectric.buildActivity(DaisyReaderActivity.class, started).setup().get();
        // All three must hold together: the last clip has played, playback is paused and the parse
        // info exists.
        StandIns.idleUntil(() -> clips.contains("bk0003.wav@1519") && playback.paused() && readable.content.getParseInfo() != null);
        playback.settle(clips);
        return readable;
    }

    /**
     * Types the given title, so the bookmark is not named after its chapter. It then waits until
     * the add dialog fragment is gone.
     */
    private void addBookmark(String title) {
        Menu menu = ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu();
        reader.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        StandIns.idleUntil(() -> menu.findItem(R.id.nav_item_add_bookmark).isEnabled());
        shadowOf(reader).clickMenuItem(R.id.nav_item_add_bookmark);
        String tag = AddBookmarkDialogFragment.class.getSimpleName();
        StandIns.idleUntil(() -> reader.getSupportFragmentManager().findFragmentByTag(tag) != null);
        android.view.View dialog = ((AddBookmarkDialogFragment) reader.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
        ((EditText) dialog.findViewById(R.id.editText_title)).setText(title);
        dialog.findViewById(R.id.btn_add_bookmark).performClick();
        StandIns.idleUntil(() -> reader.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    /** The labels of the bookmarks the server holds for the book, asked with the app's own client. */
    private static List<String> onServer(String contentId) {
        // The client answers on a subscription. set receives the response's bookmarkSet; errors
        // are only printed, so after a failed request set stays null.
        AtomicReference<BookmarkSet> set = new AtomicReference<>();
        ServiceManager.getInstance().getBookmarks(SessionManager.getInstance().getCurrent(), contentId)
                .subscribe(response -> set.set(response.bookmarkSet), Throwable::printStackTrace);
        StandIns.idleUntil(() -> set.get() != null);
        List<String> labels = new ArrayList<>();
        // This Bookmark is the server model, written with its full name because the toc Bookmark
        // imported above is a different type; only the titles are kept.
        for (be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark b : set.get().bookmarks) labels.add(b.title);
        return labels;
    }

    @Test
    public void bookmarksAddedEditedAndDeletedInTheReaderAreKeptOnTheServerAndLoadedFromIt() {
        DaisyReadable readable = openFromBookshelf();
        addBookmark("The storm");
        // By the time the add dialog has closed, the server already holds the bookmark.
        assertEquals(List.of("The storm"), onServer("lighthouse-keeper"));

        // this device forgets its copies; the bookmarks tab loads them from the server
        DatabaseManager.getInstance().delete(Bookmark.class, BookmarkManager.getInstance().getBookmarksFromDatabase(readable.content, null));
        ReaderNavigationActivity navigation = ReaderPlayback.navigationTab(reader, 2, R.id.recyclerview_bookmarks);
        RecyclerView list = navigation.findViewById(R.id.recyclerview_bookmarks);
        // The tab shows the label again even though the local rows were deleted.
        StandIns.idleUntil(() -> ShownRows.texts(list, R.id.textview_bookmark).equals(List.of("The storm")));

        // renamed and then deleted there, it is renamed and deleted on the server
        list.getChildAt(0).findViewById(R.id.button_edit).performClick();
        // The edit dialog is found by its class's simple name as tag.
        String tag = EditBookmarkDialogFragment.class.getSimpleName();
        StandIns.idleUntil(() -> navigation.getSupportFragmentManager().findFragmentByTag(tag) != null);
        android.view.View edit = ((EditBookmarkDialogFragment) navigation.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
        ((EditText) edit.findViewById(R.id.editText_title)).setText("The storm at night");
        edit.findViewById(R.id.btn_edit_bookmark).performClick();
        // One wait covers both the row's new label and the server's label, since both are polled
        // on each check.
        StandIns.idleUntil(() -> ShownRows.texts(list, R.id.textview_bookmark).equals(List.of("The storm at night")) && onServer("lighthouse-keeper").equals(List.of("The storm at night")));

        list.getChildAt(0).findViewById(R.id.button_edit).performClick();
        StandIns.idleUntil(() -> navigation.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ((EditBookmarkDialogFragment) navigation.getSupportFragmentManager().findFragmentByTag(tag)).requireView()
                .findViewById(R.id.btn_delete_bookmark).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete is confirmed in an AlertDialog, then awaited both in the list and on the
        // server.
        StandIns.idleUntil(() -> ShownRows.texts(list, R.id.textview_bookmark).isEmpty() && onServer("lighthouse-keeper").isEmpty());
    }

    @Test
    public void aBookmarkAddedOfflineIsLeftToTheUploadWorkerWhichSendsItOnceOnline() throws Exception {
        openFromBookshelf();
        // The active network info is kept so it can be restored later.
        ConnectivityManager connectivity = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With null as the active network info, code that asks ConnectivityManager finds no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        addBookmark("The storm");
        // The unique work name is BOOKMARK_UPLOAD_JOB followed by the content id. get() blocks on
        // the returned future.
        List<WorkInfo> work = WorkManager.getInstance(reader).getWorkInfosForUniqueWork("BOOKMARK_UPLOAD_JOBlighthouse-keeper").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // Queued and held back by a CONNECTED network constraint, so the work runs only once a
        // network is available.
        assertEquals(NetworkType.CONNECTED, work.get(0).getConstraints().getRequiredNetworkType());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network sends nothing by itself: the server has no bookmark until the
        // worker runs.
        assertEquals(List.of(), onServer("lighthouse-keeper"));

        // Once the network is back WorkManager runs the worker with the request's input (its scheduler does not
        // run under Robolectric, so the test hands the worker the same parameters)
        WorkerParameters params = new WorkerParameters(work.get(0).getId(),
                new Data.Builder().putString("contentId", "lighthouse-keeper").build(), work.get(0).getTags(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, EmptyCoroutineContext.INSTANCE, null,
                WorkManager.getInstance(reader).getConfiguration().getWorkerFactory(), null, null);
        // The worker's input holds only contentId, paired with the queued request's id and tags.
        AtomicReference<ListenableWorker.Result> result = new AtomicReference<>();
        // createWork yields the worker's result, which the test subscribes to and stores.
        new UploadBookmarkWorker(reader.getApplicationContext(), params).createWork().subscribe(result::set);
        StandIns.idleUntil(() -> result.get() != null);
        // Success, and the server now lists the bookmark that was added offline.
        assertEquals(ListenableWorker.Result.success(), result.get());
        assertEquals(List.of("The storm"), onServer("lighthouse-keeper"));
    }
}
