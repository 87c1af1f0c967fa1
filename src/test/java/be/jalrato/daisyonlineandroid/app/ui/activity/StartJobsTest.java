/*
 * Runs SplashActivity under Robolectric after StandIns.startFresh() and checks which activity it
 * starts next: MainActivity when the last session can be restored, and ServerSelectActivity when
 * the stored user has no password. nextStarted polls through StandIns.idleUntil until the
 * activity's shadow reports a started Intent, so each test reads the splash's choice only after
 * its asynchronous start-up work has run. tearDown clears the IO scheduler handler before
 * StandIns.stop(), so a TestScheduler that one test installs cannot carry into the next.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.login.BasicLogin;
import be.jalrato.daisyonlineandroid.app.core.model.login.base.Login;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.BaseAdapter;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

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

/** The start once someone has logged on: the saved session is restored and the bookshelf shown. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() {
        StandIns.startFresh();
    }

    @After
    public void tearDown() {
        // aStartTurnedMidwayStillOpensTheBookshelf resets this itself, but if it fails before that
        // reset, the held TestScheduler would keep replacing the io scheduler in later tests.
        RxJavaPlugins.setIoSchedulerHandler(null);
        StandIns.stop();
    }

    @Test
    public void laterStartRestoresTheSessionAndShowsTheBookshelf() {
        StandIns.logIn();

        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView shelf = main.findViewById(R.id.recyclerview_bookshelf);
        // Waits for all five shelf items; reading the adapter earlier could see an empty or
        // partial list.
        StandIns.idleUntil(() -> shelf.getAdapter() != null && shelf.getAdapter().getItemCount() == 5);
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter's items, not from laid-out rows, so all five are read
        // whatever fits on screen.
        BaseAdapter<Content, ?> adapter = (BaseAdapter<Content, ?>) shelf.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(adapter.getItem(i).getTitle());
        assertTrue(titles.contains("A Small Garden"));
        assertTrue(titles.contains("The Lighthouse Keeper"));
    }

    @Test
    public void aStartTurnedMidwayStillOpensTheBookshelf() {
        StandIns.logIn();
        // the start-up check is held until the screen has turned
        TestScheduler held = new TestScheduler();
        // Every io scheduler lookup now gets the TestScheduler, whose work runs only on
        // triggerActions, so the splash's check cannot finish before recreate.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The activity is torn down and rebuilt while the check is still queued, so the work
        // finishes only after the first instance is gone.
        splash.recreate();
        RxJavaPlugins.setIoSchedulerHandler(null);
        held.triggerActions();
        assertEquals(MainActivity.class.getName(), nextStarted(splash.get()).getComponent().getClassName());
    }

    @Test
    public void userWithoutStoredPasswordIsNotRestored() {
        // "stay logged in" left off: the user is kept without password, so the next start asks again
        Server server = DatabaseManager.getInstance().queryAll(Server.class).get(0);
        AtomicReference<Object> result = new AtomicReference<>();
        // Passing false as the last argument logs in without keeping the password. The callback
        // stores either the Session or the Throwable, so the wait also ends on failure, and the
        // Session cast below then fails the test.
        new BasicLogin(server, "demo", "demo", false).execute(new Login.Callback() {
            @Override public void onRequested(Disposable disposable) { }
            @Override public void onSuccess(Session session) { result.set(session); }
            @Override public void onFail(Throwable throwable) { result.set(throwable); }
        });
        StandIns.idleUntil(() -> result.get() != null);
        SessionManager.getInstance().setCurrent((Session) result.get());
        // FIRST_RUN is set to false, so start-up sees an app already in use whose current session
        // has no stored password.
        SystemSettings.set(SystemSetting.FIRST_RUN, false);

        // With no password kept, tryRestoreLastSession returns false, and the splash starts
        // ServerSelectActivity instead.
        assertFalse(SessionManager.getInstance().tryRestoreLastSession());
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(ServerSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * compareAndSet keeps the first Intent found, because getNextStartedActivity removes the
     * Intent it returns from the shadow's queue, and a later poll would see null or another
     * Intent.
     */
    static Intent nextStarted(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        StandIns.idleUntil(() -> {
            next.compareAndSet(null, shadowOf(activity).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }
}
