/*
 * Checks text search from the reader. A local book is first played to its end with the clock held,
 * until the parse info is loaded. The toolbar's search item then opens SearchTextActivity from the
 * recorded Intent. Queries submitted through the toolbar SearchView fill a RecyclerView of hits,
 * and a tapped hit makes the player start the matching clip and closes the search. searchView and
 * suggestions reach into that SearchView for its query box and its cursor of recent searches.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.clips;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.holdClock;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.local;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.playPause;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.player;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.runClockUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;

import io.reactivex.schedulers.TestScheduler;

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

/** Searching the text of a DAISY book from the reader: SearchTextActivity and SearchTextController. */
@RunWith(RobolectricTestRunner.class)
public class DaisyTextJobsTest {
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
    public void aSearchListsTheSentencesThatHoldTheWordsAndAChosenHitIsPlayed() throws Exception {
        TestScheduler clock = holdClock();
        DaisyReadable readable = local(folder, "lighthouse-keeper");
        DaisyPlayer player = player().get();
        List<String> clips = clips(player);
        DaisyReaderActivity reader = Robolectric.buildActivity(DaisyReaderActivity.class).setup().get();
        runClockUntil(clock, () -> clips.contains("bk0003.wav@1519") && "Play".contentEquals(playPause(reader))
                && readable.content.getParseInfo() != null);

        // The menu item is enabled once the book's parse info is there, and opens the search
        Toolbar toolbar = reader.findViewById(R.id.toolbar);
        // The wait goes through runClockUntil so that the held clock keeps moving while the item's
        // enabled state is polled.
        runClockUntil(clock, () -> toolbar.getMenu().findItem(R.id.nav_item_search_text).isEnabled());
        shadowOf(reader).clickMenuItem(R.id.nav_item_search_text);
        // Robolectric records the started Intent; building the activity from it keeps its extras.
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(SearchTextActivity.class.getName(), intent.getComponent().getClassName());
        SearchTextActivity search = Robolectric.buildActivity(SearchTextActivity.class, intent).setup().get();
        RecyclerView hits = search.findViewById(R.id.recyclerview_search_text);

        // Case does not matter; each hit is the sentence, as the book prints it
        searchView(search).setQuery("THE", true);
        // setQuery with submit set to true runs the search; rows come later, so the wait is for
        // the first one.
        StandIns.idleUntil(() -> hits.getAdapter().getItemCount() > 0);
        assertEquals(List.of("The Lighthouse Keeper, by Mira Jansen.", "Chapter one. The storm.",
                "The wind rose, and Ada lit the lamp.", "At dawn the sea was calm again."), ShownRows.texts(hits, R.id.textview_search_item_text));
        // A new search replaces the hits, and the searches are offered again
        searchView(search).setQuery("dawn", true);
        // This second search is checked straight after the submit, with no wait in between.
        assertEquals(List.of("At dawn the sea was calm again."), ShownRows.texts(hits, R.id.textview_search_item_text));
        List<String> recent = suggestions(searchView(search));
        // The two recent queries are sorted before comparing, so their order in the cursor does
        // not matter; the third row is the clear-history entry.
        assertEquals(List.of("THE", "dawn"), recent.subList(0, 2).stream().sorted().toList());
        assertEquals(search.getString(R.string.search_clear_history), recent.get(2));

        // The chosen hit is played
        searchView(search).setQuery("lamp", true);
        // The list is emptied after the lamp search so only the clip the click starts is seen.
        clips.clear();
        // The row showing that sentence is clicked; it leads to bk0002.wav@1647, the clip a tap on
        // txt_0002_1 reaches in the reader test.
        ShownRows.click(hits, R.id.textview_search_item_text, "The wind rose, and Ada lit the lamp.");
        StandIns.idleUntil(() -> clips.contains("bk0002.wav@1647"));
        assertTrue(search.isFinishing());
    }

    /**
     * Walks the suggestions cursor from first row to last, reading SUGGEST_COLUMN_TEXT_1 of each;
     * an empty cursor gives an empty list.
     */
    private static List<String> suggestions(SearchView view) {
        Cursor cursor = view.getSuggestionsAdapter().getCursor();
        List<String> texts = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        return texts;
    }

    private static SearchView searchView(SearchTextActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's search item and is looked up again on
        // each call.
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }
}
