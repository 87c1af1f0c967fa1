/*
 * Tests returning books from the online bookshelf in MainActivity against the server StandIns
 * runs. returnFromShelf waits for five tiles, returns TITLE through its tile's menu with
 * BookshelfScreen, then waits for four tiles and for the server's issued list to drop the book
 * while it still holds another. The first two tests run it on a server without and then with
 * DYNAMIC_RETURN_CONTENT, so both return paths are covered. The third selects two books and
 * returns them together from the options menu.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Returning a book from the online bookshelf: returnContent, or the dynamic return where the server has it. */
@RunWith(RobolectricTestRunner.class)
public class ReturnJobsTest {

    /**
     * The tile title of the book that each test returns; the server lists it issued as
     * "small-garden".
     */
    private static final String TITLE = "A Small Garden";

    @Before
    public void setUp() {
        // No logIn here: each test logs in to the server it needs.
        StandIns.startFresh();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** Returns the book from its menu on the shelf; the shelf drops it and the server no longer lists it issued. */
    private void returnFromShelf() {
        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.recyclerview_bookshelf);
        // Five tiles means the shelf has finished loading.
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        BookshelfScreen.chooseAndConfirm(list, TITLE, R.id.returnBook);
        StandIns.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertFalse(BookshelfScreen.texts(list, R.id.textview_title).contains(TITLE));

        // The server side is polled, since it may change after the shelf has.
        StandIns.idleUntil(() -> !StandIns.listOnServer(ContentType.ISSUED).contains("small-garden"));
        // Only the chosen book goes back; the other remains issued.
        assertTrue(StandIns.listOnServer(ContentType.ISSUED).contains("bread-at-home"));
    }

    @Test
    public void returnsABookWithReturnContent() {
        StandIns.logIn();
        // The default login's server lacks dynamic return, so this path uses returnContent.
        assertFalse(SessionManager.getInstance().getCurrent().getServer().supports(Feature.DYNAMIC_RETURN_CONTENT));
        returnFromShelf();
    }

    @Test
    public void returnsABookWithTheDynamicReturnOfTheNewspaperServer() {
        // The second stored server, which the next line confirms supports dynamic return.
        Server newspapers = DatabaseManager.getInstance().queryAll(Server.class).get(1);
        assertTrue(newspapers.supports(Feature.DYNAMIC_RETURN_CONTENT));
        StandIns.logIn(newspapers);
        returnFromShelf();
    }

    @Test
    public void returnsTheSelectedBooksFromTheSelectionMenu() {
        StandIns.logIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_bookshelf);
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        List<String> titles = BookshelfScreen.texts(list, R.id.textview_title);
        // A long press starts selection on TITLE, and a plain click then adds "Bread at Home".
        list.getChildAt(titles.indexOf(TITLE)).performLongClick();
        list.getChildAt(titles.indexOf("Bread at Home")).performClick();
        StandIns.idleUntil(() -> true);

        // With these two books selected, return and download are offered, while remove and cancel
        // are hidden.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.returnBook).isVisible());
        assertTrue(menu.findItem(R.id.downloadBook).isVisible());
        assertFalse(menu.findItem(R.id.removeDownload).isVisible());
        assertFalse(menu.findItem(R.id.cancelDownload).isVisible());
        shadowOf(activity).clickMenuItem(R.id.returnBook);
        StandIns.idleUntil(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Three tiles left means both books left the shelf; an empty issued list on the server
        // means nothing else was issued.
        StandIns.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        StandIns.idleUntil(() -> StandIns.listOnServer(ContentType.ISSUED).isEmpty());
    }
}
