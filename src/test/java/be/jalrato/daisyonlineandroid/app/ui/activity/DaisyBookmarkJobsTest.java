/*
 * Runs bookmark paths against a local copy of one DAISY book open in the reader. setUp waits until
 * the book has played to its end and paused, then steps back so playback rests at the start of
 * bk0002, which is the place a new bookmark records. Bookmarks are made through the toolbar's add
 * item and its dialog. They are then found in the navigation screen's bookmarks tab, where they
 * are edited, chosen and deleted. stored reads them back from the database. The second test covers
 * the titles given when none is typed and the refusal of a title already in use.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.clips;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.local;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.AddBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.EditBookmarkDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Bookmarks in the DAISY reader: the reader's menu, the bookmark dialogs and the bookmarks tab of the table of contents. */
@RunWith(RobolectricTestRunner.class)
public class DaisyBookmarkJobsTest {
    /**
     * Holds the book's local copy; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The book as the reader loads it; its content is what the database lookups are keyed on.
     */
    private DaisyReadable readable;
    /**
     * Every clip the player has started, each as a file name and a number after @, such as
     * bk0003.wav@1519.
     */
    private List<String> clips;
    private DaisyReaderActivity reader;
    private ReaderPlayback states;

    /**
     * Leaves every test with the reader open and playback paused at the start of bk0002, with
     * nothing queued.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.startFresh();
        StandIns.logIn();
        states = new ReaderPlayback();
        readable = local(folder, "lighthouse-keeper");
        // The clip list is taken from the player before the reader is built, so it holds every
        // clip from the first one on.
        DaisyPlayer player = player().get();
        clips = clips(player);
        reader = Robolectric.buildActivity(DaisyReaderActivity.class).setup().get();
        // the book plays to its end at once here
        StandIns.idleUntil(() -> clips.contains("bk0003.wav@1519") && states.paused() && readable.content.getParseInfo() != null);
        states.settle(clips);
        // at the end "next" by sentence stays on the last sentence (see DaisyNavigationJobsTest.open); "previous" then goes back a heading
        ReaderPlayback.choose(reader, "Sentence");
        reader.findViewById(R.id.imagebutton_next).performClick();
        states.settle(clips);
        // With Any chosen, previous goes back a heading from the last sentence, to the start of
        // bk0002.
        ReaderPlayback.choose(reader, "Any");
        reader.findViewById(R.id.imagebutton_previous).performClick();
        states.settle(clips);
        // This is the place the tests begin from: bk0002 at 0, which matches the saved bookmark's
        // uri, bk0002.smil#par_0002_0.
        assertEquals("bk0002.wav@0", clips.get(clips.size() - 1));
    }

    @After
    public void tearDown() {
        // Playback stops before StandIns.stop, the reverse of setUp's order.
        states.stop();
        StandIns.stop();
    }

    /** Opens the reader's menu and picks "add bookmark" once the menu enables it, as the user does. */
    private View addBookmarkDialog() {
        // onMenuOpened is called by hand with the toolbar's menu, then the test waits until the
        // add item is enabled before clicking it.
        Menu menu = ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu();
        reader.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        StandIns.idleUntil(() -> menu.findItem(R.id.nav_item_add_bookmark).isEnabled());
        shadowOf(reader).clickMenuItem(R.id.nav_item_add_bookmark);
        return dialog(reader, AddBookmarkDialogFragment.class);
    }

    /**
     * Dialog fragments are found by their class's simple name as tag. The method waits until the
     * fragment is added and then returns its view; requireView throws if the fragment has no view.
     */
    private static View dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        StandIns.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName())).requireView();
    }

    /**
     * True once no fragment holds the tag, that is, once the dialog has been dismissed.
     */
    private static boolean closed(FragmentActivity activity, Class<? extends DialogFragment> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()) == null;
    }

    /**
     * The bookmarks the tab would list for the book: database rows flagged deleted and the
     * last-mark entry are left out, so the counts below ignore them.
     */
    private List<Bookmark> stored() {
        List<Bookmark> kept = new ArrayList<>();
        for (Bookmark b : BookmarkManager.getInstance().getBookmarksFromDatabase(readable.content, null)) {
            if (!b.isDeleted() && !b.isLastMark()) kept.add(b);
        }
        return kept;
    }

    @Test
    public void aBookmarkIsAddedWithAnAudioNoteListedEditedChosenAndDeleted() {
        // RECORD_AUDIO is granted first, so the record button can record without asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View add = addBookmarkDialog();
        ((EditText) add.findViewById(R.id.editText_title)).setText("The storm");
        // an audio note: recorded, stopped, played
        add.findViewById(R.id.record_button).performClick();
        // Each button reveals the next one: record shows stop, stop shows play, and play shows
        // pause.
        assertEquals(View.VISIBLE, add.findViewById(R.id.stop_button).getVisibility());
        add.findViewById(R.id.stop_button).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.play_button).getVisibility());
        add.findViewById(R.id.play_button).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.pause_button).getVisibility());
        add.findViewById(R.id.pause_button).performClick();
        add.findViewById(R.id.btn_add_bookmark).performClick();
        StandIns.idleUntil(() -> closed(reader, AddBookmarkDialogFragment.class));
        // Exactly one bookmark is stored, titled as typed and placed where setUp left playback,
        // with its audio note file on disk.
        assertEquals(1, stored().size());
        Bookmark saved = stored().get(0);
        assertEquals("The storm", saved.getTitle());
        assertEquals("bk0002.smil#par_0002_0", saved.getUri());
        assertTrue(new File(saved.getAudioPath()).exists());

        // the bookmarks tab lists it; the edit dialog shows it with its note
        ReaderNavigationActivity navigation = ReaderPlayback.navigationTab(reader, 2, R.id.recyclerview_bookmarks);
        // The navigation screen opened on its bookmarks tab, index 2.
        RecyclerView list = navigation.findViewById(R.id.recyclerview_bookmarks);
        // The tab's rows arrive after it opens, so the test waits for the exact title list.
        StandIns.idleUntil(() -> ShownRows.texts(list, R.id.textview_bookmark).equals(List.of("The storm")));
        // getChildAt(0) is the first laid-out row, which is the only bookmark.
        list.getChildAt(0).findViewById(R.id.button_edit).performClick();
        View edit = dialog(navigation, EditBookmarkDialogFragment.class);
        assertEquals("The storm", ((EditText) edit.findViewById(R.id.editText_title)).getText().toString());
        // The play button is visible because the bookmark carries an audio note.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.play_button).getVisibility());
        ((EditText) edit.findViewById(R.id.editText_title)).setText("The storm at night");
        edit.findViewById(R.id.btn_edit_bookmark).performClick();
        // Waits both for the dialog to close and for the row to show the new title.
        StandIns.idleUntil(() -> closed(navigation, EditBookmarkDialogFragment.class) && ShownRows.texts(list, R.id.textview_bookmark).equals(List.of("The storm at night")));
        // Renaming keeps the same audio file path.
        assertEquals(saved.getAudioPath(), stored().get(0).getAudioPath());

        // chosen, it moves playback to its place (playback now stands at the book's start)
        reader.findViewById(R.id.imagebutton_previous).performClick();
        // One more previous goes back a heading from bk0002 to bk0001 at 0, so the jump to the
        // bookmark shows as a move.
        states.settle(clips);
        assertEquals("bk0001.wav@0", clips.get(clips.size() - 1));
        // Cleared so that the first clip after the tap belongs to the bookmark.
        clips.clear();
        list.getChildAt(0).performClick();
        StandIns.idleUntil(() -> !clips.isEmpty());
        // Playback jumps to bk0002 at 0, the bookmark's place.
        assertEquals("bk0002.wav@0", clips.get(0));
        // Choosing a bookmark also finishes the navigation screen.
        assertTrue(navigation.isFinishing());

        // deleted after confirming
        ReaderNavigationActivity again = ReaderPlayback.navigationTab(reader, 2, R.id.recyclerview_bookmarks);
        // A fresh navigation screen is opened, because the first one has finished.
        RecyclerView list2 = again.findViewById(R.id.recyclerview_bookmarks);
        StandIns.idleUntil(() -> ShownRows.texts(list2, R.id.textview_bookmark).size() == 1);
        list2.getChildAt(0).findViewById(R.id.button_edit).performClick();
        // Delete in the edit dialog asks for a further confirmation in an AlertDialog, which the
        // next line accepts.
        dialog(again, EditBookmarkDialogFragment.class).findViewById(R.id.btn_delete_bookmark).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait covers both the edit dialog closing and the list becoming empty.
        StandIns.idleUntil(() -> closed(again, EditBookmarkDialogFragment.class) && ShownRows.texts(list2, R.id.textview_bookmark).isEmpty());
        // stored leaves out entries flagged deleted, so a bookmark that is only flagged counts as
        // gone here.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void anUntitledBookmarkIsNamedAfterItsChapterAndATitleInUseIsRefused() {
        // No title is typed, and the same thing is done twice at the same place.
        View add = addBookmarkDialog();
        add.findViewById(R.id.btn_add_bookmark).performClick();
        StandIns.idleUntil(() -> closed(reader, AddBookmarkDialogFragment.class));
        View second = addBookmarkDialog();
        second.findViewById(R.id.btn_add_bookmark).performClick();
        StandIns.idleUntil(() -> closed(reader, AddBookmarkDialogFragment.class));
        List<String> titles = new ArrayList<>();
        for (Bookmark b : stored()) titles.add(b.getTitle());
        // Sorted because the stored order is not relied on.
        titles.sort(null);
        // The first untitled bookmark takes the chapter heading as its title. The second one meets
        // that title and gets " - 1" appended.
        assertEquals(List.of("Chapter one. The storm.", "Chapter one. The storm. - 1"), titles);

        View third = addBookmarkDialog();
        EditText title = third.findViewById(R.id.editText_title);
        title.setText("Chapter one. The storm.");
        third.findViewById(R.id.btn_add_bookmark).performClick();
        // A typed title already in use is refused with an error on the field. The test waits for
        // that error to appear.
        StandIns.idleUntil(() -> title.getError() != null);
        assertEquals(reader.getString(R.string.edit_bookmark_error_duplicate_title), title.getError().toString());
        // Still two bookmarks: the refused add stored nothing.
        assertEquals(2, stored().size());
    }
}
