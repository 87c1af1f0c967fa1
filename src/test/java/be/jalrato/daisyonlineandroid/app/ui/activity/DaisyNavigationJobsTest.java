package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.clips;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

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

/** Moving through a DAISY book in the reader by level and by page: the navigation level choice, next and previous, the pages tab. */
@RunWith(RobolectricTestRunner.class)
public class DaisyNavigationJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<String> clips;
    private ReaderPlayback player;
    private DaisyReaderActivity reader;

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
        player = new ReaderPlayback();
    }

    @After
    public void tearDown() {
        player.stop();
        StandIns.stop();
    }

    /**
     * Opens the book in the reader; it plays to its end at once here and stops there. Waits until the book's
     * timing is known and the player stands still. From there the first move is a "next" by sentence, which
     * stays on the last sentence: any other move from the ended player races its own end-of-clip check.
     */
    private void open(String book, String lastClip) throws Exception {
        DaisyReadable readable = local(folder, book);
        clips = clips(DaisyBooks.player().get());
        reader = Robolectric.buildActivity(DaisyReaderActivity.class).setup().get();
        StandIns.idleUntil(() -> clips.contains(lastClip) && player.paused() && readable.content.getParseInfo() != null);
        player.settle(clips);
    }

    private List<String> levels() {
        return ReaderPlayback.levels(reader);
    }

    private void choose(String level) {
        ReaderPlayback.choose(reader, level);
    }

    /** Presses the button and returns the clips the player moves to. */
    private List<String> press(int button) {
        clips.clear();
        reader.findViewById(button).performClick();
        StandIns.idleUntil(() -> !clips.isEmpty());
        player.settle(clips);
        return new ArrayList<>(clips);
    }

    @Test
    public void nextAndPreviousMoveBySentenceOrByHeadingAsTheLevelChosen() throws Exception {
        open("lighthouse-keeper", "bk0003.wav@1519");
        assertEquals(List.of("Any", "Level 1", "Sentence", "30 seconds", "2 minutes"), levels());

        choose("Sentence");
        assertEquals(Navigation.SENTENCE, SystemSettings.get(SystemSetting.NAVIGATION_LEVEL, Navigation.class, null));
        // at the book's end "next" goes back to the start of its last sentence
        assertEquals(List.of("bk0003.wav@1519"), press(R.id.imagebutton_next));
        assertEquals(List.of("bk0003.wav@0"), press(R.id.imagebutton_previous));
        assertEquals(List.of("bk0002.wav@1647"), press(R.id.imagebutton_previous));

        // by heading; within its first seconds "previous" goes to the heading before, and "next" first returns to where "previous" was pressed
        choose("Level 1");
        assertEquals(List.of("bk0001.wav@0"), press(R.id.imagebutton_previous));
        assertEquals(List.of("bk0002.wav@1647"), press(R.id.imagebutton_next));
        assertEquals(List.of("bk0003.wav@0"), press(R.id.imagebutton_next));
    }

    @Test
    public void thePagesTabListsThePrintPagesAndNextAndPreviousMoveByPage() throws Exception {
        open("small-garden", "bk0002.wav@535");
        assertTrue(levels().contains("Page"));

        ReaderNavigationActivity navigation = ReaderPlayback.navigationTab(reader, 1, R.id.recyclerview_pages);
        RecyclerView pages = navigation.findViewById(R.id.recyclerview_pages);
        pages.measure(0, 0);
        pages.layout(0, 0, 1000, 2000);
        assertEquals(2, pages.getChildCount());
        assertEquals("2", ((TextView) pages.getChildAt(1).findViewById(R.id.textview_page)).getText().toString());
        clips.clear();
        pages.getChildAt(1).performClick();
        StandIns.idleUntil(() -> !clips.isEmpty());
        player.settle(clips);
        assertEquals("bk0002.wav@535", clips.get(0));
        assertTrue(navigation.isFinishing());

        // from the page chosen (playback ran on to the book's end, so first back to its last sentence), by page
        choose("Sentence");
        assertEquals(List.of("bk0002.wav@535"), press(R.id.imagebutton_next));
        choose("Page");
        assertEquals(List.of("bk0001.wav@0"), press(R.id.imagebutton_previous));
        assertEquals(List.of("bk0002.wav@535"), press(R.id.imagebutton_next));
    }
}
