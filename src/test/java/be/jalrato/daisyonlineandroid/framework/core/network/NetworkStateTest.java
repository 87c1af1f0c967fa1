/*
 * Takes the announcement and wishlist screens through loss and return of the network. setNetwork
 * changes Robolectric's active network and sends the connectivity broadcast, and the test then
 * waits with StandIns.idleUntil for the screen to react. setUp calls StandIns.startFresh and
 * StandIns.logIn before each test. tearDown closes the screen held in the screen field and calls
 * StandIns.stop. Offline, the announcements test expects a no-internet dialog and an empty list,
 * then two items once Wi-Fi is back. The wishlist test expects a failure status offline, one item
 * on mobile data, and that item kept after the connection drops again.
 */
package be.jalrato.daisyonlineandroid.framework.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.ui.activity.AnnouncementActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.WishlistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Going offline and back, as the app's receiver reports it to the screens that observe it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    /**
     * Holds the activity a test opened, so tearDown can take it through pause, stop and destroy.
     * It stays null if a test ends before opening one.
     */
    private ActivityController<?> screen;

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        StandIns.stop();
    }

    @Test
    public void theAnnouncementsLoadWhenTheConnectionComesBack() {
        setNetwork(null);
        assertFalse(NetworkManager.getInstance().online());
        ActivityController<AnnouncementActivity> announcements = Robolectric.buildActivity(AnnouncementActivity.class).setup();
        screen = announcements;
        // The dialog can appear after setup returns, so the test waits for it before reading its
        // message view.
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(announcements.get().getString(R.string.error_no_internet), message.getText().toString());
        RecyclerView list = announcements.get().findViewById(R.id.recyclerview_announcements);
        assertEquals(0, list.getAdapter().getItemCount());

        // This is a Wi-Fi network, so after the list fills with the two announcements,
        // usingCellularData must be false.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StandIns.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(NetworkManager.getInstance().online());
        assertFalse(NetworkManager.getInstance().usingCellularData());
    }

    @Test
    public void theWishlistShowsItsOfflineStateAndKeepsItsListWhenTheConnectionDrops() {
        setNetwork(null);
        ActivityController<WishlistActivity> wishlist = Robolectric.buildActivity(WishlistActivity.class).setup();
        screen = wishlist;
        TextView status = wishlist.get().findViewById(R.id.wishlist_status_textview);
        // Offline, the test waits until the status view becomes visible; it must then show the
        // content-failed message.
        StandIns.idleUntil(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(wishlist.get().getString(R.string.wishlist_error_content_failed), status.getText().toString());

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        RecyclerView list = wishlist.get().findViewById(R.id.recyclerview_wishlist);
        // The adapter can still be null before the first successful load, hence the null check
        // inside the wait.
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(NetworkManager.getInstance().usingCellularData());

        setNetwork(null);
        // After the connection drops again, the one item must stay in the list and not be cleared.
        StandIns.idleUntil(() -> true);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Sets the active network (null: none) and sends the system's connectivity broadcast. */
    private static void setNetwork(NetworkInfo info) {
        // The shadow's active network is set before the broadcast, so a receiver that queries
        // ConnectivityManager on CONNECTIVITY_ACTION sees the new state. Changing the shadow alone
        // sends no broadcast.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.idleUntil(() -> true);
    }
}
