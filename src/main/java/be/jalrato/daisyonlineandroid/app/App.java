/*
 * Sets up the process when it starts. It registers notification channels and puts Conscrypt first
 * among security providers. It then initializes a chain of singletons in a fixed order: the
 * database must exist before Application reads and rewrites tables, and Application must set the
 * user agent before DownloadManager starts. RxJava errors and uncaught exceptions on the creating
 * thread are logged to analytics before being passed on. Foreground state comes from process-wide
 * lifecycle events, orientation changes are logged as activities are created, and bookmark-period
 * events from RxBus are written to system settings.
 */
package be.jalrato.daisyonlineandroid.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import be.jalrato.daisyonlineandroid.BuildConfig;
import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.Constant;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.database.DaisyDatabase;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Cryptography;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.persister.FilePersister;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.telnetro.readingsystem.base.TelnetroReaderFramework;
import com.telnetro.readingsystem.exception.TelnetroException;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.security.Security;

import org.conscrypt.Conscrypt;

public class App extends MultiDexApplication implements LifecycleEventObserver, Thread.UncaughtExceptionHandler, Application.ActivityLifecycleCallbacks {

    /**
     * Id under which the download channel is registered; NOTIFICATION_CHANNEL_NAME is its
     * user-visible name.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "be.jalrato.daisyonlineandroid.downloadNotificationChannel";
    public static final String NOTIFICATION_CHANNEL_NAME = "Book download";
    public static final String PLAYBACK_CHANNEL_ID = "DAISY PLAYBACK";

    /**
     * Set only by onStateChanged; false until the first process ON_START arrives.
     */
    private boolean appInForeground = false;
    /**
     * Last orientation seen, compared in onActivityCreated so each change is logged once.
     */
    private int orientation;

    @Override
    public void onCreate() {

        super.onCreate();

        createNotificationChannels();

        // Seeds the baseline, so the first activity logs only if its orientation differs from the
        // one at startup.
        orientation = getApplicationContext().getResources().getConfiguration().orientation;

        // Runs before NetworkManager and DownloadManager initialize, so provider lookups made
        // after this point find Conscrypt first.
        tryPatchSecurityProvider();

        FilePersister.getSingleton().initialize(this);
        Cryptography.initialize(this);
        Storage.getInstance().initialize(this);
        // The database must be ready before Application.initialize below, which clears and refills
        // tables through DatabaseManager.
        DatabaseManager.getInstance().initialize(new DaisyDatabase(this, Constant.DATABASE_NAME, Constant.DATABASE_VERSION), true);
        NetworkManager.getInstance().initialize(this);

        // Fully qualified because android.app.Application is imported, so the simple name would
        // resolve to the platform class.
        final be.jalrato.daisyonlineandroid.app.core.application.Application application = be.jalrato.daisyonlineandroid.app.core.application.Application.getInstance();
        application.initialize(this);

        // Must follow application.initialize, which is what sets the user agent; before that
        // getUserAgent returns null.
        DownloadManager.getInstance().initialize(this, application.getUserAgent().toString(), BuildConfig.CONCURRENT_DOWNLOAD_LIMIT);
        SessionManager.getInstance().initialize();
        AnalyticsManager.getInstance().initialize(this);

        registerActivityLifecycleCallbacks(this);

        // The reader license is set only when the config enables EPUBs and both key and secret are
        // non-empty; otherwise the call is skipped.
        if (application.getConfig().supportsEpubs() && !TextUtils.isEmpty(BuildConfig.TELNETRO_API_KEY) && !TextUtils.isEmpty(BuildConfig.TELNETRO_API_SECRET)) {
            TelnetroReaderFramework.INSTANCE.setLicenseOptions(BuildConfig.TELNETRO_API_KEY, BuildConfig.TELNETRO_API_SECRET);
        }

        // Process-wide RxJava handler for errors that no subscriber can receive.
        RxJavaPlugins.setErrorHandler(throwable -> {

            if (throwable instanceof UndeliverableException) {
                // RxJava wraps such errors in UndeliverableException; the cause carries the real
                // error.
                throwable = throwable.getCause();
            }

            // IO and interruption errors are dropped without logging.
            if ((throwable instanceof IOException) || (throwable instanceof InterruptedException)) {
                return;
            }
            // Needed because the unwrapped cause may be null, and the instanceof tests above are
            // false for null, so null reaches this point.
            if (throwable == null) {
                return;
            }
            String message = throwable.getMessage();
            AnalyticsManager.getInstance().log("Exception", message != null ? message : "", "lydhor");

            // Forwards to the handler of whichever thread reported the error; on the thread that
            // ran onCreate, that handler is this App, set just below.
            if (Thread.currentThread().getUncaughtExceptionHandler() != null) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
            }
        });

        // Only the current thread, the one running onCreate, gets this handler; other threads keep
        // their own or the default.
        Thread.currentThread().setUncaughtExceptionHandler(this);
        // The process lifecycle sends ON_START when the first activity starts and ON_STOP some
        // time after the last one stops; these events drive appInForeground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        RxBus.getInstance().register(PeriodBookmark.class, (bookmark) -> {
            // Stores each posted period as-is, so a later post overwrites an earlier one.
            SystemSettings.set(SystemSetting.BOOKMARK_SYNC_REPEAT_TIME, bookmark.repeatTiming);
        });
    }

    public boolean isAppInForeground(){
        return appInForeground;
    }

    private void createNotificationChannels() {
        // Create the NotificationChannel and register with the system manager
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26, so older versions skip the download
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            channel.setDescription(getString(R.string.downloadservice_channel_description));

            notificationManager.createNotificationChannel(channel);
        }
        // Called on every version through ExoPlayer's helper; the 0 passes no description
        // resource.
        com.google.android.exoplayer2.util.NotificationUtil.createNotificationChannel(this, PLAYBACK_CHANNEL_ID, R.string.playback_channel_name, 0, com.google.android.exoplayer2.util.NotificationUtil.IMPORTANCE_LOW);
    }

    private void tryPatchSecurityProvider() {
        // Install Conscrypt as the first security provider.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
    }

    /**
     * TelnetroException is printed and swallowed. Other exceptions go to the default handler, if
     * one exists.
     */
    @Override
    public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
        // Every exception is logged first, including TelnetroException, which then stops here.
        String message = paramThrowable.getMessage();
        AnalyticsManager.getInstance().log("Exception", message != null ? message : "", "lydhor");

        if (paramThrowable instanceof TelnetroException) {
            paramThrowable.printStackTrace();
        } else if (Thread.getDefaultUncaughtExceptionHandler() != null) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(paramThread, paramThrowable);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Only start and stop change the flag; other events are ignored.
        if (event.equals(Lifecycle.Event.ON_START)) {
            appInForeground = true;
            AnalyticsManager.getInstance().log("App in foreground", "App in foreground", "lydhor");
        } else if (event.equals(Lifecycle.Event.ON_STOP)) {
            appInForeground = false;
            AnalyticsManager.getInstance().log("App in background", "App in background", "lydhor");
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Example: the stored value is portrait and a new activity is in landscape, so
        // ORIENTATION_LANDSCAPE is logged and stored; later landscape activities log nothing.
        int newOrientation = getApplicationContext().getResources().getConfiguration().orientation;
        if (newOrientation != orientation) {
            orientation = newOrientation;
            String message;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    message = "ORIENTATION_PORTRAIT";
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    message = "ORIENTATION_LANDSCAPE";
                    break;
                // Covers ORIENTATION_UNDEFINED and any other value the configuration reports.
                default:
                    message = "ORIENTATION_UNDEFINED";
                    break;
            }
            AnalyticsManager.getInstance().log("Orientation Changed", message, "lydhor");
        }
    }

    /**
     * The remaining activity callbacks are empty; only onActivityCreated does work.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {}

    @Override
    public void onActivityResumed(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}

    /**
     * RxBus event whose repeatTiming is copied into BOOKMARK_SYNC_REPEAT_TIME by the listener
     * registered in onCreate.
     */
    public static class PeriodBookmark {
        public final int repeatTiming;

        public PeriodBookmark(int repeatTiming) {
            this.repeatTiming = repeatTiming;
        }
    }
}
