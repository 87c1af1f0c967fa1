/*
 * Opens the first wishlist row from WishlistActivity, follows the Intent it starts into
 * WishlistDetailActivity, and presses the detail's action buttons. Each step checks the button
 * texts and what StandIns.listOnServer reports for ContentType.ISSUED or WISHES. awaitMessage
 * polls the shown dialogs for one whose message equals the expected text, so each action's result
 * is confirmed before the next step. Every activity built is added to screens, and tearDown
 * destroys them before StandIns.stop(). Tests that need the borrow action first set the config's
 * supportsIssueContent to true by reflection.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.ui.activity.WishlistActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A book's detail screen as the wishlist opens it (the wishlist puts the book in the Cache and
 * starts WishlistDetailActivity), with its actions sent to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        StandIns.stop();
    }

    @Test
    public void withIssueSupportTheBookIsBorrowedAndReturnedFromItsDetailScreen() {
        // This is set before the wishlist opens, so the detail screen is built with borrowing on
        // and shows issue_content on its first button.
        ReflectionHelpers.setField(Application.getInstance().getConfig(), "supportsIssueContent", true);
        WishlistDetailActivity detail = openDetailOfFirstWish();
        assertEquals("Rivers of the North", ((TextView) detail.findViewById(R.id.textview_title)).getText().toString());
        Button action = detail.findViewById(R.id.button_action1);
        // The button becomes visible only after the detail's data arrives, so its text is read
        // only then.
        StandIns.idleUntil(() -> action.getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.issue_content), action.getText().toString());

        action.performClick();
        awaitMessage(detail.getString(R.string.issued_content));
        // The server's ISSUED list now holds the book's id, and the same button has switched to
        // the return label.
        assertTrue(StandIns.listOnServer(ContentType.ISSUED).contains("rivers-north"));
        assertEquals(detail.getString(R.string.popup_item_return_book), action.getText().toString());

        action.performClick();
        awaitMessage(detail.getString(R.string.returned_content));
        assertFalse(StandIns.listOnServer(ContentType.ISSUED).contains("rivers-north"));
        assertEquals(detail.getString(R.string.issue_content), action.getText().toString());
    }

    @Test
    public void theServersActionsTakeTheBookOffTheWishlistAndPutItBack() {
        WishlistDetailActivity detail = openDetailOfFirstWish();
        Button first = detail.findViewById(R.id.button_action1);
        Button second = detail.findViewById(R.id.button_action2);
        StandIns.idleUntil(() -> second.getVisibility() == View.VISIBLE);
        // Without supportsIssueContent set, the first button offers adding to the bookshelf and
        // the second offers removal from the wishlist; both are compared as literal strings.
        assertEquals("Add to my bookshelf", first.getText().toString());
        assertEquals("Remove from wishlist", second.getText().toString());

        second.performClick();
        // The confirmation dialog is dismissed with its positive button before waiting for the
        // label to change.
        awaitMessage("Rivers of the North was removed from your wishlist.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.idleUntil(() -> second.getText().toString().equals("Add to wishlist"));
        // Removing the only wish leaves the server's list empty, and adding it back restores the
        // single id.
        assertTrue(StandIns.listOnServer(ContentType.WISHES).isEmpty());

        second.performClick();
        awaitMessage("Rivers of the North was added to your wishlist.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.idleUntil(() -> second.getText().toString().equals("Remove from wishlist"));
        assertEquals(List.of("rivers-north"), StandIns.listOnServer(ContentType.WISHES));
    }

    @Test
    public void anActionOfflineOrRefusedShowsItsError() {
        ReflectionHelpers.setField(Application.getInstance().getConfig(), "supportsIssueContent", true);
        WishlistDetailActivity detail = openDetailOfFirstWish();
        Button action = detail.findViewById(R.id.button_action1);
        StandIns.idleUntil(() -> action.getVisibility() == View.VISIBLE);
        ConnectivityManager connectivity = detail.getSystemService(ConnectivityManager.class);
        // The current network is saved so that it can be restored for the second half of the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // With no active network the action fails with the no-internet message, and the ISSUED
        // list stays without the book.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        action.performClick();
        awaitMessage(detail.getString(R.string.error_no_internet));
        assertFalse(StandIns.listOnServer(ContentType.ISSUED).contains("rivers-north"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back but StandIns stopped, the request itself fails, and the button
        // keeps the issue label because nothing was borrowed.
        StandIns.stop();
        action.performClick();
        awaitMessage(detail.getString(R.string.error_submit_failed));
        assertEquals(detail.getString(R.string.issue_content), action.getText().toString());
    }

    private WishlistDetailActivity openDetailOfFirstWish() {
        ActivityController<WishlistActivity> wishlist = Robolectric.buildActivity(WishlistActivity.class).setup();
        screens.add(wishlist);
        RecyclerView list = wishlist.get().findViewById(R.id.recyclerview_wishlist);
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        // The list is laid out so that findViewHolderForAdapterPosition(0) finds a holder for the
        // first row.
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The Intent is taken right after the click without waiting, so the row click must start
        // the activity before returning.
        Intent started = shadowOf(wishlist.get()).getNextStartedActivity();
        assertEquals(WishlistDetailActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<WishlistDetailActivity> detail = Robolectric.buildActivity(WishlistDetailActivity.class, started).setup();
        screens.add(detail);
        return detail.get();
    }

    /** Waits for a shown dialog with the message (a high-priority announcement of the server may show beside it). */
    public static AlertDialog awaitMessage(String expected) {
        AtomicReference<AlertDialog> shown = new AtomicReference<>();
        StandIns.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs no longer showing are skipped, so an earlier dismissed dialog with the
                // same message does not match; if several match, the last one is kept.
                TextView message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
                if (message != null && expected.contentEquals(message.getText())) shown.set((AlertDialog) dialog);
            }
            return shown.get() != null;
        });
        return shown.get();
    }
}
