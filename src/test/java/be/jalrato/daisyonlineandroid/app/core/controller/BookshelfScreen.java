/*
 * Drives the online bookshelf's RecyclerView the way a user would. texts lays the list out and
 * reads one TextView from each tile. chooseAndConfirm uses those titles to find a tile, opens its
 * popup menu, picks an option by its menu id and presses the positive button of the dialog that
 * follows. findList digs the popup's ListView out of its content view. Every method is static and
 * works on the list, popup and dialog the caller's activity already shows.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the online bookshelf's tiles: read their texts, pick an option in a book's menu. */
public final class BookshelfScreen {

    /**
     * Private constructor: the class only holds static helpers.
     */
    private BookshelfScreen() {
    }

    public static List<String> texts(RecyclerView list, int textId) {
        // Robolectric does not lay the list out on its own, so it is measured and laid out here to
        // bind its child views before getChildAt reads them. Only tiles that fit in the 1000 by
        // 4000 pixel area become children, so a longer shelf would be read short.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each tile must hold a TextView with textId, or the cast or getText fails.
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Opens the menu of the book's tile, picks the option and confirms the dialog that follows. */
    public static void chooseAndConfirm(RecyclerView list, String title, int optionId) {
        // Child positions and title positions line up because texts reads the children in order.
        int index = texts(list, R.id.textview_title).indexOf(title);
        assertTrue("no tile " + title, index >= 0);
        list.getChildAt(index).findViewById(R.id.clickzone).performClick();
        // The popup read here is the latest one the application's shadow recorded, so the click on
        // the clickzone must have opened it.
        ListView options = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertNotNull(options);
        int position = -1;
        for (int j = 0; j < options.getAdapter().getCount(); j++) {
            // If two items share optionId, the later one wins.
            if (((MenuItem) options.getAdapter().getItem(j)).getItemId() == optionId) position = j;
        }
        assertTrue("option not offered", position >= 0);
        // No view is passed, and the position doubles as the row id.
        options.performItemClick(null, position, position);
        // The condition holds at once; the call gives pending work a turn before the dialog is
        // read.
        StandIns.idleUntil(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.idleUntil(() -> true);
    }

    /** The first ListView in the view tree, such as the options of a popup menu. */
    public static ListView findList(View view) {
        // Depth-first search: a ListView found in an earlier child wins over any in later
        // children; a null view or a leaf that is not a ListView gives null.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
