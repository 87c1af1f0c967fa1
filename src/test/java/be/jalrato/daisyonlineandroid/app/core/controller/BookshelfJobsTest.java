/*
 * Robolectric tests of the bookshelf screen against the local servers of StandIns. Before each
 * test, fresh servers start, a session is logged on and MainActivity is built; after each test,
 * everything is stopped. Each test waits for the five books, then checks the grid and list
 * layouts, the sort and filter dialog and its remembered choices, or download and return while
 * offline. BookshelfScreen reads text from the list rows and acts on them.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The online bookshelf: MainActivity with BookshelfFragment and BookshelfController against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfJobsTest {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerview_bookshelf);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    private List<String> shown(int textId) {
        return BookshelfScreen.texts(list, textId);
    }

    /**
     * Waits for both five items and a finished refresh, so the later checks do not run against a
     * reload.
     */
    private void waitForFiveBooks() {
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5
                && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void showsTheNewAndIssuedBooksWithTheirMetadataInGridAndList() {
        waitForFiveBooks();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        List<String> titles = shown(R.id.textview_title);
        // Sorted before comparing, because this test does not check the order of the grid.
        Collections.sort(titles);
        assertEquals(Arrays.asList("A Small Garden", "Bread at Home", "Rivers of the North", "The Lighthouse Keeper", "The Quiet Fox"), titles);

        // the layout switch in the menu: the list shows the authors as well
        shadowOf(activity).clickMenuItem(R.id.switch_layout);
        StandIns.idleUntil(() -> !(list.getLayoutManager() instanceof GridLayoutManager));
        // containsAll checks only that these authors appear, not how often or in what order.
        assertTrue(shown(R.id.textview_author).containsAll(Arrays.asList("Mira Jansen", "Tom Peeters", "Sara Lind")));
    }

    private AlertDialog openSortDialog() {
        shadowOf(activity).clickMenuItem(R.id.sort_options);
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.sort_group) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sortAndFilterDialogOrdersAndFiltersTheShelf() {
        waitForFiveBooks();
        AlertDialog dialog = openSortDialog();
        // the categories come from the books on the shelf; the stand-in's books are all of category BOOK
        RadioGroup filters = dialog.findViewById(R.id.filter_group);
        // The filter choices are the default label followed by one entry per category, which here
        // is only BOOK.
        assertEquals(Arrays.asList(activity.getString(R.string.settings_default), "BOOK"), labels(filters));
        // Before any choice is made, the default filter is checked.
        assertEquals(activity.getString(R.string.settings_default), checked(filters));
        // The choices are applied by pressing the positive button below.
        click(filters, "BOOK");
        click(dialog.findViewById(R.id.sort_group), activity.getString(R.string.settings_sort_bookshelf_by_title));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.idleUntil(() -> !dialog.isShowing());

        // The expected list is alphabetical, so this compares the shelf's real order with sort by
        // title.
        assertEquals(Arrays.asList("A Small Garden", "Bread at Home", "Rivers of the North", "The Lighthouse Keeper", "The Quiet Fox"),
                BookshelfScreen.texts(list, R.id.textview_title));

        // the dialog opens again on the filter and sort in use
        AlertDialog again = openSortDialog();
        assertEquals("BOOK", checked(again.findViewById(R.id.filter_group)));
        assertEquals(activity.getString(R.string.settings_sort_bookshelf_by_title), checked(again.findViewById(R.id.sort_group)));
    }

    @Test
    public void offlineTheShelfShowsTheBooksItHasAndDownloadAndReturnSayThereIsNoInternet() {
        waitForFiveBooks();
        // With no active network info the connection is reported as gone, and the activity is
        // rebuilt so that it starts offline.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerview_bookshelf);
        // Offline, the shelf still lists five books; unlike waitForFiveBooks, this does not wait
        // for a refresh.
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        String noInternet = activity.getString(R.string.error_no_internet);
        // Download and return are each answered with the no-internet message in a dialog, and the
        // shelf keeps its five books.
        BookshelfScreen.chooseAndConfirm(list, "A Small Garden", R.id.downloadBook);
        assertEquals(noInternet, message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        BookshelfScreen.chooseAndConfirm(list, "A Small Garden", R.id.returnBook);
        assertEquals(noInternet, message(ShadowDialog.getLatestDialog()));
        assertEquals(5, list.getAdapter().getItemCount());
    }

    private static String message(android.app.Dialog dialog) {
        // android.R.id.message is the text view in which an AlertDialog shows its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> labels(RadioGroup group) {
        List<String> labels = new ArrayList<>();
        // Each child is cast to RadioButton, so the group must hold only radio buttons; the labels
        // follow child order.
        for (int i = 0; i < group.getChildCount(); i++) labels.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return labels;
    }

    private static String checked(RadioGroup group) {
        // Needs one button checked, because with none checked the id is -1 and no view is found.
        return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }

    private static void click(RadioGroup group, String label) {
        // The label must be present, or indexOf gives -1 and there is no child to click.
        group.getChildAt(labels(group).indexOf(label)).performClick();
    }
}
