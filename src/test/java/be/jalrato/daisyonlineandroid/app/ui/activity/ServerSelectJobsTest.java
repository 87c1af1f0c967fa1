/*
 * Checks ServerSelectActivity's list of the servers from servers.json and the drawer items in
 * MainActivity that switch the active server. The tests share state through the Cache entry under
 * Key.SELECTED_SERVER, which a pick without a session fills before LoginActivity starts, and
 * through SessionManager's current session. Helpers lay out the server list so its view holders
 * exist, read a row's name and check mark, and log in to a server by running a BasicLogin and
 * waiting for its callback. tearDown clears the selected server so one test's pick does not carry
 * into the next.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.StartJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.login.BasicLogin;
import be.jalrato.daisyonlineandroid.app.core.model.login.base.Login;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking a server from servers.json, and switching the active server from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ServerSelectJobsTest {

    @Before
    public void setUp() {
        // No login here: only the tests that need a session call StandIns.logIn, so the list test
        // sees servers without one.
        StandIns.startFresh();
    }

    @After
    public void tearDown() {
        // The selected server is removed from the Cache before StandIns stops, since a pick stays
        // there after the activity is gone.
        Cache.remove(Key.SELECTED_SERVER);
        StandIns.stop();
    }

    @Test
    public void listShowsTheServersAndPickingOneGoesToLogin() {
        ServerSelectActivity select = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
        // layOut gives the list a size so that findViewHolderForAdapterPosition returns bound rows
        // instead of null.
        RecyclerView list = layOut(select.findViewById(R.id.recyclerview_serverList));

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Books", name(list, 0));
        assertEquals("Newspapers", name(list, 1));

        // Tapping the second row, Newspapers, with no session for it stores that server in the
        // Cache and starts LoginActivity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(select).getComponent().getClassName());
        Server picked = Cache.get(Key.SELECTED_SERVER);
        assertTrue(picked.is("NEWSPAPER"));
    }

    @Test
    public void serverWithASessionIsCheckedAndGoesStraightToMain() {
        StandIns.logIn();
        ServerSelectActivity select = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
        RecyclerView list = layOut(select.findViewById(R.id.recyclerview_serverList));

        // StandIns.logIn gives a session only for the first server, so its check mark is VISIBLE
        // and the second row's is INVISIBLE.
        assertEquals(View.VISIBLE, check(list, 0));
        assertEquals(View.INVISIBLE, check(list, 1));
        assertEquals(View.GONE, select.findViewById(R.id.appBarLayout_hint).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A server that has a session goes straight to MainActivity and stores nothing under
        // SELECTED_SERVER.
        assertEquals(MainActivity.class.getName(), nextStarted(select).getComponent().getClassName());
        assertNull(Cache.get(Key.SELECTED_SERVER));
    }

    @Test
    public void drawerSwitchesBetweenBooksAndNewspapers() {
        Session books = StandIns.logIn();
        SystemSettings.set(SystemSetting.FIRST_RUN, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);

        // no newspaper session yet: log in to that server
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_item_news_papers));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Cache.remove returns the server it removed, so this both reads the pick and clears the
        // entry for later steps.
        Server picked = Cache.remove(Key.SELECTED_SERVER);
        assertTrue(picked.is("NEWSPAPER"));

        // with a newspaper session: that one becomes active, and back again
        Session papers = logIn(picked);
        // Making the newspaper session current and then the books session again leaves books
        // current before the drawer switch is tried.
        SessionManager.getInstance().setCurrent(papers);
        SessionManager.getInstance().setCurrent(books);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_item_news_papers));
        assertEquals(papers, SessionManager.getInstance().getCurrent());
        assertEquals("Newspapers", ((TextView) main.findViewById(R.id.textview_server_name)).getText().toString());
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_item_books));
        assertEquals(books, SessionManager.getInstance().getCurrent());
        // Switching between servers that both have a session must not start any activity,
        // LoginActivity included.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static Session logIn(Server server) {
        // The reference holds either the Session or the Throwable, so the wait ends on success or
        // failure; a failure then makes the cast throw a ClassCastException.
        AtomicReference<Object> result = new AtomicReference<>();
        new BasicLogin(server, "anna", "anna", true).execute(new Login.Callback() {
            @Override public void onRequested(Disposable disposable) { }
            @Override public void onSuccess(Session session) { result.set(session); }
            @Override public void onFail(Throwable throwable) { result.set(throwable); }
        });
        StandIns.idleUntil(() -> result.get() != null);
        return (Session) result.get();
    }

    private static RecyclerView layOut(RecyclerView list) {
        // measure(0, 0) measures without limits and layout gives a 1000 by 2000 pixel area, so the
        // list binds rows for the two servers.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.textview_server_name)).getText().toString();
    }

    private static int check(RecyclerView list, int position) {
        // Returns the visibility of the row's session check mark, VISIBLE, INVISIBLE or GONE, for
        // the test to compare.
        return list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.imageview_have_session_checkmark).getVisibility();
    }
}
