/*
 * Drives the DAISY reader end to end under Robolectric. Each test first calls local(folder, name)
 * for a book, takes the DaisyPlayer from player(), and attaches clips(player) to that player. Only
 * then does it build DaisyReaderActivity with no Intent extras, so the list is in place before
 * playback starts. Waits use StandIns.idleUntil on a condition, or runClockUntil where a test
 * holds the TestScheduler from holdClock(). The three tests cover clip order with the saved last
 * mark and a reopening, the WebView highlight and a tap, and the table of contents. setUp calls
 * startFresh then logIn, and tearDown calls stop.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.audio;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.clips;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.exo;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.holdClock;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.lastMark;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.local;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.playPause;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.player;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.runClockUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;

import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.fragment.DaisyReaderFragment;

import io.reactivex.schedulers.TestScheduler;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Reading DAISY books: DaisyReaderActivity, its controller and the DaisyPlayer service. */
@RunWith(RobolectricTestRunner.class)
public class DaisyReaderJobsTest {
    /**
     * A new directory for each test, handed to local() for the book's files; JUnit removes it
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void localDaisy202And3BooksArePlayedClipByClipAndTheLastPositionIsKept() throws Exception {
        DaisyReadable readable = local(folder, "lighthouse-keeper");
        DaisyPlayer player = player().get();
        List<String> clips = clips(player);
        // The clip list is attached before the activity is built, so the first clip of the book is
        // recorded too.
        ActivityController<DaisyReaderActivity> reader = Robolectric.buildActivity(DaisyReaderActivity.class).setup();

        // ExoPlayer decodes nothing here, so each clip ends at once and the player moves on to the book's end
        StandIns.idleUntil(() -> clips.contains("bk0003.wav@1519") && "Play".contentEquals(playPause(reader.get())));
        // Each entry is an audio file name, then @ and a number; bk0002.wav and bk0003.wav each
        // appear twice, once at 0 and once further on, so one audio file can carry more than one
        // clip.
        assertEquals(List.of("bk0001.wav@0", "bk0002.wav@0", "bk0002.wav@1647", "bk0003.wav@0", "bk0003.wav@1519"), clips);
        assertEquals("bk0003.wav", audio(player));
        // The media item ExoPlayer is on points at the file inside the book's own content
        // directory.
        assertEquals(readable.content.getDirectory().getPath() + "/bk0003.wav", exo(player).getCurrentMediaItem().localConfiguration.uri.getPath());
        // The last mark is a SMIL file name plus the id of the par that was playing, here the
        // book's last one.
        assertEquals("bk0003.smil#par_0003_1", lastMark(readable).getUri());

        // Opened again, the book starts at its last mark: the last clip, as far in as it had played
        reader.pause().stop().destroy();
        // The old list is emptied so nothing from the first session is mixed in; the reopened
        // session gets a new player from player() and its own list.
        clips.clear();
        DaisyPlayer again = player().get();
        List<String> restored = clips(again);
        // Built with no extras, the new activity resumes the same book from its stored last mark.
        Robolectric.buildActivity(DaisyReaderActivity.class).setup();
        StandIns.idleUntil(() -> !restored.isEmpty());
        // Only the first clip is checked: it starts inside bk0003.wav, not at bk0001.wav@0 as a
        // fresh start would.
        assertEquals("bk0003.wav@3222", restored.get(0));

        // A DAISY 3 book
        DaisyReadable daisy3 = local(folder, "rivers-north");
        // This local() call makes the DAISY 3 book the one the next reader opens, with a fresh
        // player and list.
        DaisyPlayer third = player().get();
        List<String> daisy3Clips = clips(third);
        ActivityController<DaisyReaderActivity> daisy3Reader = Robolectric.buildActivity(DaisyReaderActivity.class).setup();
        // The button reading Play marks the end of playback, so the check also waits for it and
        // not only for the last clip.
        StandIns.idleUntil(() -> daisy3Clips.contains("a0002.wav@781") && "Play".contentEquals(playPause(daisy3Reader.get())));
        assertEquals(List.of("a0001.wav@0", "a0002.wav@0", "a0002.wav@781"), daisy3Clips);
        assertEquals("a0002.wav", audio(third));
    }

    @Test
    public void theTextViewHighlightsThePartBeingReadAndATapMovesPlaybackThere() throws Exception {
        // holdClock returns the TestScheduler that runClockUntil advances below while it checks
        // the condition.
        TestScheduler clock = holdClock();
        // The colour is a setting of the logged-in user, stored before the reader opens so that
        // its later highlight call uses it.
        new UserSettings(SessionManager.getInstance().getCurrent().getUser()).set(UserSetting.HIGHLIGHT_COLOUR, HighlightColour.BLACK_ON_GREEN);
        DaisyReadable readable = local(folder, "lighthouse-keeper");
        DaisyPlayer player = player().get();
        List<String> clips = clips(player);
        DaisyReaderActivity activity = Robolectric.buildActivity(DaisyReaderActivity.class).setup().get();
        // The reader's only fragment is taken so its JavaScript callbacks can be called directly.
        DaisyReaderFragment fragment = (DaisyReaderFragment) activity.getSupportFragmentManager().getFragments().get(0);
        WebView text = activity.findViewById(R.id.webview_player);
        // Parse info is awaited as well, because the tap below is looked up in it.
        runClockUntil(clock, () -> clips.contains("bk0003.wav@1519") && "Play".contentEquals(playPause(activity))
                && readable.content.getParseInfo() != null);
        // Robolectric's WebView shadow keeps the last URL loaded: the book's text from a file
        // ending content.html.html.
        assertTrue(shadowOf(text).getLastLoadedUrl().endsWith("/lighthouse-keeper/content.html.html"));

        // js/main.js says it is ready once the page has loaded; the highlight waits for that
        fragment.onJavascriptReady();
        // The shadow also keeps the last evaluateJavascript string; the wait ends once a highlight
        // call has been made.
        StandIns.idleUntil(() -> String.valueOf(shadowOf(text).getLastEvaluatedJavascript()).contains("highlight('"));
        // The id txt_0003_1 is the text of the last clip, bk0003.wav@1519, and of the saved mark
        // par_0003_1.
        assertTrue(shadowOf(text).getLastEvaluatedJavascript().startsWith("highlight('txt_0003_1', "));
        // the chosen highlight colours, black text on green
        assertTrue(shadowOf(text).getLastEvaluatedJavascript().endsWith(", 'black','green');"));

        // A tap on a sentence: main.js sends the ids under the finger; they are looked up in the book's parse info
        clips.clear();
        // txt_0002_1 leads to bk0002.wav@1647, the second clip of bk0002.wav seen in the first
        // test.
        fragment.onNodeSelected("txt_0002_1");
        StandIns.idleUntil(() -> clips.contains("bk0002.wav@1647"));
    }

    @Test
    public void theTableOfContentsListsTheHeadingsAndAChosenHeadingIsPlayed() throws Exception {
        TestScheduler clock = holdClock();
        local(folder, "lighthouse-keeper");
        DaisyPlayer player = player().get();
        List<String> clips = clips(player);
        DaisyReaderActivity reader = Robolectric.buildActivity(DaisyReaderActivity.class).setup().get();
        runClockUntil(clock, () -> clips.contains("bk0003.wav@1519") && "Play".contentEquals(playPause(reader)));

        // The shadow runs the toolbar item's handler; the started Intent is recorded rather than
        // launched.
        shadowOf(reader).clickMenuItem(R.id.nav_item_table_of_content);
        StandIns.idleUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent toc = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReaderNavigationActivity.class.getName(), toc.getComponent().getClassName());
        // The recorded Intent is built into the navigation activity, so it gets the same extras
        // the reader sent.
        ReaderNavigationActivity navigation = Robolectric.buildActivity(ReaderNavigationActivity.class, toc).setup().get();
        RecyclerView headings = navigation.findViewById(R.id.recyclerview_headings);
        // A fixed 1000 by 2000 layout makes the RecyclerView create its rows, which getChildAt
        // needs.
        headings.measure(0, 0);
        headings.layout(0, 0, 1000, 2000);
        // Three headings are listed; child 1 is the second, the first chapter.
        assertEquals(3, headings.getAdapter().getItemCount());
        TextView second = headings.getChildAt(1).findViewById(R.id.textview_heading);
        assertTrue(second.getText().toString().startsWith("Chapter one. The storm."));

        clips.clear();
        // Any clip of bk0002.wav counts as the chosen heading being played, and the navigation
        // screen must then be finishing.
        headings.getChildAt(1).findViewById(R.id.viewgroup_heading).performClick();
        StandIns.idleUntil(() -> clips.stream().anyMatch(clip -> clip.startsWith("bk0002.wav@")));
        assertTrue(navigation.isFinishing());
    }
}
