/*
 * Drives SearchActivity under Robolectric against the server that StandIns starts and logs in to
 * before each test, typing queries into the toolbar's SearchView and then waiting with
 * StandIns.idleUntil until the results list, the suggestion cursor, a popup menu or a dialog
 * reaches the state a test expects. Small helpers find the SearchView, read the titles the result
 * rows show and read the suggestion texts, and chooseInMenu opens the first row's popup menu and
 * picks an option by its title. Each test builds its own activity with open(), and tearDown stops
 * StandIns so the next test starts from nothing.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.controller.BookshelfScreen;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.Choice;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.DetailJobsTest;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Search, from the drawer's launch of SearchActivity to the list of the stand-in server's matches. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Before
    public void setUp() {
        // startFresh has to come before logIn so that the session belongs to the server this test
        // uses.
        StandIns.startFresh();
        StandIns.logIn();
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's startFresh begin without a session or server state
        // left over from this one.
        StandIns.stop();
    }

    private static SearchActivity open() {
        // setup() runs create, start and resume, so the toolbar menu and its search action view
        // already exist when the activity is returned.
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private static SearchView searchView(SearchActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's search menu item, so it is reached
        // through the toolbar's menu rather than by a view id in the layout.
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }

    /** The titles the result list shows. */
    private static List<String> shownTitles(SearchActivity activity) {
        return ShownRows.texts(activity.findViewById(R.id.recyclerview_bookshelf), R.id.textview_title);
    }

    private static List<String> suggestions(SearchView view) {
        List<String> texts = new ArrayList<>();
        // Suggestions come from the cursor behind the SearchView's suggestions adapter; until a
        // suggestion has loaded that cursor is null and the method returns an empty list.
        Cursor cursor = view.getSuggestionsAdapter().getCursor();
        if (cursor == null) return texts;
        // moveToFirst rewinds the cursor, so calling this again on the same cursor reads the same
        // rows; an empty cursor is after its last row at once, so the loop does not run.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // suggest_text_1 is the SearchManager column holding a suggestion's first line of
            // text.
            texts.add(cursor.getString(cursor.getColumnIndex("suggest_text_1")));
        }
        return texts;
    }

    @Test
    public void searchListsTheServersMatches() {
        SearchActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview_bookshelf);

        // Passing true submits the query, which starts the search;
        // typingShowsTheServersPredictions passes false so the text is only typed.
        searchView(activity).setQuery("fox", true);
        // The wait ends only once at least one row is in, so the assertions below see the server's
        // answer and not an empty adapter.
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        assertEquals(List.of("The Quiet Fox"), shownTitles(activity));
        TextView amount = activity.findViewById(R.id.textview_search_result_amount);
        // The amount line has to be search_hint_amount formatted with a count of 1, the single
        // match for "fox".
        assertEquals(activity.getString(R.string.search_hint_amount, 1), amount.getText().toString());
    }

    @Test
    public void aResultsMenuReservesTheBookAndCancelsTheReservation() {
        SearchActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview_bookshelf);
        searchView(activity).setQuery("lighthouse", true);
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("The Lighthouse Keeper"), shownTitles(activity));
        // shown, the row asks for the book's metadata and is drawn again with it; its menu is opened after that
        StandIns.idleUntil(() -> !((BaseAdapter<Content, ?>) list.getAdapter()).getItem(0).isLocal());
        shownTitles(activity);

        // Reserving adds lighthouse-keeper after quiet-fox, which the server's reservation list
        // already holds; the message's positive button closes it so the row's menu can be opened
        // again.
        chooseInMenu(list, "Reserve");
        DetailJobsTest.awaitMessage("The Lighthouse Keeper is reserved for you.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("quiet-fox", "lighthouse-keeper"), StandIns.listOnServer(ContentType.RESERVATIONS));

        // The same row's menu now has to offer "Cancel reservation", because the menu shows the
        // book's actions as the server gives them after the reservation.
        chooseInMenu(list, "Cancel reservation");
        DetailJobsTest.awaitMessage("Your reservation of The Lighthouse Keeper was cancelled.");
        assertEquals(List.of("quiet-fox"), StandIns.listOnServer(ContentType.RESERVATIONS));
    }

    @Test
    public void theChosenSortOrdersTheResults() {
        SearchActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview_bookshelf);
        searchView(activity).setQuery("e", true);
        // The query "e" has to match six books; waiting for exactly 6 makes the sort check below
        // work on the whole result set.
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        BaseAdapter<Content, ?> rows = (BaseAdapter<Content, ?>) list.getAdapter();
        // each row's author comes with its metadata, asked for once the row is shown
        List<Content> books = new ArrayList<>();
        // Each round reads the rows again so that every row gets shown and asks for its metadata;
        // the wait ends only when no book is still local and each has a creator, which the sort
        // below needs.
        StandIns.idleUntil(() -> {
            shownTitles(activity);
            books.clear();
            for (int i = 0; i < rows.getItemCount(); i++) books.add(rows.getItem(i));
            return books.stream().allMatch(book -> !book.isLocal() && book.getCreator() != null);
        });
        // The expected order is worked out from the books themselves, by creator ignoring case, so
        // the test does not name the authors.
        books.sort((a, b) -> a.getCreator().compareToIgnoreCase(b.getCreator()));
        List<String> byAuthor = books.stream().map(Content::getTitle).toList();

        shadowOf(activity).clickMenuItem(R.id.sort_options);
        // The sort menu item opens an AlertDialog; the wait holds until the latest dialog is that
        // AlertDialog and is showing.
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        // Each option's view is built from the adapter and its text compared with the by-author
        // label; the matching position is checked in the list as a tap would check it.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            TextView option = (TextView) options.getAdapter().getView(i, null, options);
            if (activity.getString(R.string.settings_sort_bookshelf_by_author).contentEquals(option.getText())) options.setItemChecked(i, true);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rows are read only after the dialog has closed, once the chosen order has been
        // applied.
        StandIns.idleUntil(() -> !dialog.isShowing());

        assertEquals(byAuthor, shownTitles(activity));
    }

    @Test
    public void aLongPressOnAResultOpensItsMenuAndNotItsDetails() {
        SearchActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview_bookshelf);
        searchView(activity).setQuery("lighthouse", true);
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View row = list.getChildAt(0);

        // A long press: ACTION_DOWN at (10, 10), then the main looper runs 100 ms past the
        // long-press timeout so the long click fires, then ACTION_UP with the same down time ends
        // the gesture.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();

        // The popup must be showing and no activity started, which tells the long press apart from
        // a plain tap that would open the details.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the first row's menu, which shows once the server's actions for the book are in, and picks the option. */
    private static void chooseInMenu(RecyclerView list, String option) {
        // The menu button belongs to the first row the list shows, so the list must already hold
        // the book the test searched for.
        list.getChildAt(0).findViewById(R.id.imagebutton_menu).performClick();
        // One-element arrays let the lambda hand out the list and position it found; at stays -1
        // until the option is there.
        ListView[] options = {null};
        int[] at = {-1};
        StandIns.idleUntil(() -> {
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // BookshelfScreen.findList takes the ListView out of the popup's content view; with no
            // popup showing, options stays null and the loop below is skipped.
            options[0] = menu != null && menu.isShowing() ? BookshelfScreen.findList(menu.getContentView()) : null;
            for (int i = 0; options[0] != null && i < options[0].getAdapter().getCount(); i++) {
                Object item = options[0].getAdapter().getItem(i);
                // Only MenuItem entries are compared, by title; if two titles matched, the later
                // position would win.
                if (item instanceof MenuItem && option.contentEquals(((MenuItem) item).getTitle())) at[0] = i;
            }
            return at[0] >= 0;
        });
        // performItemClick with a null view and the position as id calls the list's item click
        // listener as a tap on that option would.
        options[0].performItemClick(null, at[0], at[0]);
    }

    @Test
    public void typingShowsTheServersPredictions() {
        SearchActivity activity = open();
        SearchView view = searchView(activity);

        view.setQuery("light", false);
        // The SearchView is looked up again each round and the wait ends once the server's
        // prediction appears among the suggestions.
        StandIns.idleUntil(() -> suggestions(searchView(activity)).contains("The Lighthouse Keeper"));
    }

    @Test
    public void recentSearchesAreKeptAndShown() {
        SearchActivity first = open();
        // A submitted query is what gets kept as a recent search; the test waits for results so
        // the search has run before the second activity opens.
        searchView(first).setQuery("garden", true);
        RecyclerView list = first.findViewById(R.id.recyclerview_bookshelf);
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        SearchActivity again = open();
        // The second activity reads the kept history: "garden" comes first and the last suggestion
        // row is the clear-history entry.
        StandIns.idleUntil(() -> !suggestions(searchView(again)).isEmpty());
        List<String> shown = suggestions(searchView(again));
        assertEquals("garden", shown.get(0));
        assertEquals(again.getString(R.string.search_clear_history), shown.get(shown.size() - 1));
    }

    @Test
    public void aSearchThatFindsNothingShowsTheEmptyState() {
        SearchActivity activity = open();
        TextView noContent = activity.findViewById(R.id.textview_no_content);

        searchView(activity).setQuery("zzzqqq", true);
        // "zzzqqq" matches no book, so the wait holds until the empty-state text is visible, and
        // the hint bar must then be gone.
        StandIns.idleUntil(() -> noContent.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.findViewById(R.id.appBarLayout_hint).getVisibility());
    }

    @Test
    public void advancedSearchSendsTheChosenAnswersAndListsTheResults() {
        SearchActivity activity = open();
        RecyclerView results = activity.findViewById(R.id.recyclerview_bookshelf);
        searchView(activity).setQuery("e", true);
        StandIns.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 6);

        // The advanced search menu item shows a DialogFragment under the tag
        // AdvancedSearchDialogFragment; the wait holds until the fragment manager has it.
        shadowOf(activity).clickMenuItem(R.id.search_advanced_extended);
        StandIns.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("AdvancedSearchDialogFragment") != null);
        DialogFragment options = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AdvancedSearchDialogFragment");
        AlertDialog dialog = (AlertDialog) options.getDialog();
        RecyclerView questions = dialog.findViewById(R.id.recycler);
        // The dialog's questions have to come in this order, so the first row is the format
        // question used below.
        assertEquals(List.of("Format", "Language", "Category"), ShownRows.texts(questions, R.id.label));

        // Two formats: sent joined, so the server answers with the books of either.
        Spinner formats = questions.getChildAt(0).findViewById(R.id.selections);
        check(formats, "EPUB");
        check(formats, "PDF");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The results are compared after sorting because only the set of two titles is checked,
        // not their order.
        StandIns.idleUntil(() -> shownTitles(activity).size() == 2);
        assertEquals(List.of("Bread at Home", "The Quiet Fox"), shownTitles(activity).stream().sorted().toList());
    }

    private static void check(Spinner spinner, String label) {
        SpinnerAdapter adapter = spinner.getAdapter();
        // The choice is found by its label in the spinner's adapter and the checkbox of a newly
        // built drop-down view for it is ticked; with no matching label an AssertionError names
        // the missing choice.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Choice) adapter.getItem(i)).getLabel().equals(label)) {
                CheckBox box = adapter.getDropDownView(i, null, spinner).findViewById(R.id.checkbox);
                box.setChecked(true);
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    @Test
    public void recentSearchesKeepTheFiveNewestAndCanBeCleared() {
        SearchActivity activity = open();
        // Six searches that find nothing; before each one the empty-state text is hidden so the
        // wait sees it turn visible for this query and not still from the one before.
        for (String query : List.of("qqa", "qqb", "qqc", "qqd", "qqe", "qqf")) {
            TextView noContent = activity.findViewById(R.id.textview_no_content);
            noContent.setVisibility(View.GONE);
            searchView(activity).setQuery(query, true);
            StandIns.idleUntil(() -> noContent.getVisibility() == View.VISIBLE);
        }

        SearchActivity again = open();
        StandIns.idleUntil(() -> !suggestions(searchView(again)).isEmpty());
        // Only five are kept: the oldest, "qqa", is dropped, the rest come newest first, and the
        // clear-history row follows as the sixth row.
        assertEquals(List.of("qqf", "qqe", "qqd", "qqc", "qqb", again.getString(R.string.search_clear_history)),
                suggestions(searchView(again)));

        // The last row clears the history.
        AutoCompleteTextView field = searchView(again).findViewById(androidx.appcompat.R.id.search_src_text);
        // Position 5 is that sixth row; the field's item click listener is called directly rather
        // than through a tap.
        field.getOnItemClickListener().onItemClick(null, null, 5, 0);
        // After clearing, the suggestion cursor is empty or null, and either gives an empty list.
        assertTrue(suggestions(searchView(again)).isEmpty());
    }

    @Test
    public void aLostServerSessionIsRenewedAndAnUnreachableServerShowsTheSearchError() {
        SearchActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview_bookshelf);

        // A restarted server has forgotten the session: the app logs on again and searches.
        StandIns.startFresh();
        searchView(activity).setQuery("fox", true);
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("The Quiet Fox"), shownTitles(activity));

        // With StandIns stopped the server can no longer be reached, so the next search has to end
        // in the search error dialog.
        StandIns.stop();
        searchView(activity).setQuery("garden", true);
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // android.R.id.message is the text view an AlertDialog puts its message in.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.search_error_message), message.getText().toString());
    }
}
