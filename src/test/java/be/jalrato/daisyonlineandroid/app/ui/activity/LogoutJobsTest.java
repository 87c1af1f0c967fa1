/*
 * Runs MainActivity for a logged-on user to check two ways a session ends: an explicit logoff from
 * the drawer, confirmed in a dialog, and a session lost on the server that the app recovers from
 * by logging on again. Each test starts from StandIns.startFresh and ends with StandIns.stop.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.StartJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logging off from the drawer, and logging on again by itself when the server has dropped the session. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobsTest {

    @Before
    public void setUp() {
        StandIns.startFresh();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void logoutForgetsTheUserAndGoesBackToServerSelect() {
        StandIns.logIn();
        SystemSettings.set(SystemSetting.FIRST_RUN, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);

        // The logout item first opens a confirmation dialog, and the logout itself runs on the
        // click of that dialog's positive button.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_item_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the logoff the app goes back to server selection, and all stored BasicUser rows,
        // the last-active-user setting and every session are gone, not just the current one.
        assertEquals(ServerSelectActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(DatabaseManager.getInstance().queryAll(BasicUser.class).isEmpty());
        assertNull(SystemSettings.get(SystemSetting.LAST_ACTIVE_USER));
        assertTrue(SessionManager.getInstance().getSessions().isEmpty());
    }

    @Test
    public void droppedServerSessionIsLoggedOnAgainAndTheCallSucceeds() {
        Session session = StandIns.logIn();
        // The cookie of the first logon is kept so it can be compared with the cookie after the
        // automatic new logon.
        String oldCookie = session.getCookie();
        StandIns.startFresh(); // the server forgets its sessions: the next call gets noActiveSessionFault

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shelf = main.findViewById(R.id.recyclerview_bookshelf);
        // A shelf filled with five items shows that the failed call was made again after a new
        // logon. A cookie that differs from the old one shows a new session was made rather than
        // the old one reused.
        StandIns.idleUntil(() -> shelf.getAdapter() != null && shelf.getAdapter().getItemCount() == 5);
        assertNotEquals(oldCookie, SessionManager.getInstance().getCurrent().getCookie());
    }
}
