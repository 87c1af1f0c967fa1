package be.jalrato.daisyonlineandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.model.login.BasicLogin;
import be.jalrato.daisyonlineandroid.app.core.model.login.base.Login;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.daisyonline.DaisyOnlineServer;
import stubs.oidc.OidcServer;

/**
 * Starts the stand-in DAISY Online and sign-in servers of stubs/ at the addresses servers.json names,
 * fresh for each caller, and lets the main looper run while the app works on its background threads.
 */
public final class StandIns {
    private static DaisyOnlineServer daisyOnline;
    private static OidcServer oidc;
    private static final List<Runnable> atStop = new ArrayList<>();

    private StandIns() {
    }

    /**
     * Starts the stand-ins. WorkManager, which the manifest's startup provider sets up on a device,
     * is set up here, as logging off cancels its work.
     */
    public static synchronized void startFresh() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        stopServers();
        try {
            Path stubs = Paths.get("stubs");
            oidc = OidcServer.start(OidcServer.DEFAULT_PORT, stubs.resolve("oidc"));
            daisyOnline = DaisyOnlineServer.start(DaisyOnlineServer.DEFAULT_PORT, stubs.resolve("books"),
                    stubs.resolve("daisyonline"), DaisyOnlineServer.DEFAULT_OIDC_URL);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops the stand-ins and forgets the sessions, the cache and a held Rx clock, which outlive a test in their singletons. */
    public static synchronized void stop() {
        atStop.forEach(Runnable::run);
        atStop.clear();
        SessionManager.getInstance().disposeCurrent();
        SessionManager.getInstance().getSessions().clear();
        Cache.clear();
        RxJavaPlugins.reset();
        stopServers();
    }

    /** Has stop() close what a test leaves open in the app's singletons, such as a player service, first. */
    public static synchronized void atStop(Runnable closing) {
        atStop.add(closing);
    }

    private static void stopServers() {
        if (daisyOnline != null) daisyOnline.stop();
        if (oidc != null) oidc.stop();
        daisyOnline = null;
        oidc = null;
    }

    /** Logs demo on to the first server of servers.json, as {@link #logIn(Server)} does. */
    public static Session logIn() {
        return logIn(DatabaseManager.getInstance().queryAll(Server.class).get(0));
    }

    /**
     * Logs the stand-in's user demo on to the server with the app's own basic
     * login, and makes that the current session, as LoginController does on success.
     */
    public static Session logIn(Server server) {
        AtomicReference<Object> result = new AtomicReference<>();
        new BasicLogin(server, "demo", "demo", true).execute(new Login.Callback() {
            @Override
            public void onRequested(Disposable disposable) {
            }

            @Override
            public void onSuccess(Session session) {
                result.set(session);
            }

            @Override
            public void onFail(Throwable throwable) {
                result.set(throwable);
            }
        });
        idleUntil(() -> result.get() != null);
        if (!(result.get() instanceof Session)) throw new AssertionError("log on failed", (Throwable) result.get());
        SessionManager.getInstance().setCurrent((Session) result.get());
        return (Session) result.get();
    }

    /** The content ids of the current user's list on the stand-in server. */
    public static List<String> listOnServer(ContentType type) {
        AtomicReference<List<ContentListResponse.ContentItem>> items = new AtomicReference<>();
        ServiceManager.getInstance().requestContent(SessionManager.getInstance().getCurrent(), type)
                .subscribe(items::set, Throwable::printStackTrace);
        idleUntil(() -> items.get() != null);
        List<String> ids = new ArrayList<>();
        for (ContentListResponse.ContentItem item : items.get()) ids.add(item.id);
        return ids;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
