/*
 * Opens SubscriptionActivity after logging in and drives its single periodical row through the
 * long-press menu: first cancel the subscription, then subscribe again. marked lays the list out
 * and reports whether the first row's checkmark is visible. choose long-presses that row, idles
 * the main looper so the popup reaches the window manager, and clicks the menu entry with the
 * given id. After each choice the test polls marked, because the checkmark changes only once the
 * action has been processed.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.controller.BookshelfScreen;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Managing subscriptions: the periodicals with the user's subscriptions marked, cancel and subscribe. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobsTest {

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    private static boolean marked(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        // Only row 0 is checked, since the list holds one periodical.
        return list.getChildAt(0).findViewById(R.id.imagview_subscribed_checkmark).getVisibility() == View.VISIBLE;
    }

    /** Long-presses the row and picks the entry of the menu that opens, as the user does. */
    private static void choose(SubscriptionActivity activity, RecyclerView list, int menuItem) {
        list.getChildAt(0).performLongClick();
        // Idling lets the long-press handler run and attach the popup window before the window
        // manager's views are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        // The newest window view is taken as the popup, and BookshelfScreen.findList pulls its
        // ListView out of that view tree.
        ListView menu = BookshelfScreen.findList(views.get(views.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == menuItem) {
                // Clicking the item at the entry's position runs the menu's listener as a tap on
                // that entry would.
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("the menu does not offer " + activity.getResources().getResourceEntryName(menuItem));
    }


    @Test
    public void periodicalsAreListedWithTheSubscriptionMarkedAndCanBeCancelledAndTakenAgain() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_bookshelf);
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("The Weekly Herald"), ShownRows.texts(list, R.id.textview_title));
        assertEquals(true, marked(list));

        choose(activity, list, R.id.cancel_subscription);
        StandIns.idleUntil(() -> !marked(list));

        choose(activity, list, R.id.subscribe);
        StandIns.idleUntil(() -> marked(list));
    }
}
