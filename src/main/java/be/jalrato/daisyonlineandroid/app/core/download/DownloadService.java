/*
 * Android service that downloads one of the current user's books or periodicals and shows its
 * progress in notifications. onCreate sets everything up only when the app is in the foreground;
 * it then starts in the foreground with a summary notification. Otherwise onStartCommand goes to
 * the foreground for a moment and stops itself. ACTION_START finds the content, fetches its
 * resource list from the server, builds a ContentDownload, posts its notification and enqueues it.
 * Progress and state callbacks then update that notification, which is keyed by the download id.
 * visibleNotifications tracks the open per-download notifications, and the service stops once the
 * last is removed. Each outcome is posted on RxBus as a succeeded, failed or canceled event.
 */
package be.jalrato.daisyonlineandroid.app.core.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.App;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.activity.SplashActivity;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;
import be.jalrato.daisyonlineandroid.framework.core.service.Service;

import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

@SuppressWarnings({"ResultOfMethodCallIgnored", "unused"})
public class DownloadService extends Service implements Download.OnProgressListener {

    public static final String NOTIFICATION_GROUP_ID = "be.jalrato.daisyonlineandroid" + ".downloadNotificationGroupID";
    public static final String FINISHED_NOTIFICATION_GROUP_ID = NOTIFICATION_GROUP_ID + " finished";
    public static final String MAIN_NOTIFICATION_ID = "be.jalrato.daisyonlineandroid" + ".downloadNotificationMainId";
    public static final String ACTION_DISMISS = "be.jalrato.daisyonlineandroid" + ".action.dismissNotification";
    // Used as a prefix. Cancel intents get the notification id appended, which is why
    // onStartCommand tests this action with contains rather than equals.
    public static final String ACTION_CANCEL = "be.jalrato.daisyonlineandroid" + ".action.cancel";
    public static final String ACTION_START = "be.jalrato.daisyonlineandroid" + ".action.start";
    public static final String BOOK_ID_KEY = "bookId";
    public static final String NOTIFICATION_ID_KEY = "notificationId";
    private static final String NOTIFICATION_CHANNEL_ID = "be.jalrato.daisyonlineandroid.downloadNotificationChannel";
    // Upper bound of the progress bar, matching percentages from 0 to 100.
    private static final int PROGRESS_MAX = 100;
    // True only after onCreate has run init. Without it, the managers below are still null.
    private boolean initialized;
    @Nullable
    private NetworkManager networkManager;
    @Nullable
    private ServiceManager serviceManager;
    @Nullable
    private IDownloadManager downloadManager;
    @Nullable
    private SessionManager sessionManager;
    @Nullable
    private NotificationManager notificationManager;
    @Nullable
    private CompositeDisposable compositeDisposable;
    private boolean supportsNotificationGroup;
    // Holds the ids of per-download notifications only, never the main notification's id. When it
    // becomes empty, the service stops.
    @Nullable
    private List<Integer> visibleNotifications;

    @Override
    public void onCreate() {
        super.onCreate();

        // When the app is in the background, nothing is set up and initialized stays false. The
        // next onStartCommand then stops the service.
        if (!((App) getApplication()).isAppInForeground()) {
            return;
        }

        init();
        initialized = true;

        supportsNotificationGroup = true;

        // The main notification's id is the hash of a fixed string. getNotificationBuilder
        // compares against the same value to give it summary settings and to keep it out of
        // visibleNotifications.
        int groupId = MAIN_NOTIFICATION_ID.hashCode();
        startForeground(groupId, getNotificationBuilder(groupId, getString(R.string.app_name)).build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        initialized = false;

        Optional.ofNullable(compositeDisposable)
                .ifPresent(Disposable::dispose);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (!initialized) {
            int groupId = MAIN_NOTIFICATION_ID.hashCode();
            // Android expects a service started for the foreground to call startForeground. Doing
            // so before stopForeground and stopSelf meets that rule, even though no work is done.
            startForeground(groupId, getNotificationBuilder(groupId, getString(R.string.app_name)).build());
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equals(ACTION_START)) {
                    String bookId = intent.getStringExtra(BOOK_ID_KEY);
                    List<Content> items = new ArrayList<>();
                    // The book id is looked up among both regular content and periodicals, and the
                    // first match wins. An unknown or missing id starts nothing.
                    items.addAll(sessionManager.getCurrent().getUser().getContentList());
                    items.addAll(sessionManager.getCurrent().getUser().getPeriodicalsList());
                    Content book = Stream.of(items).filter(content -> content.getId().equals(bookId)).findFirst().orElse(null);

                    // Start download.
                    if (book != null) {
                        download(book);
                    }
                } else {
                    // 0 is used when the intent has no notification id.
                    int notificationId = intent.getIntExtra(NOTIFICATION_ID_KEY, 0);

                    // Actions:
                    if (action.equals(ACTION_DISMISS)) {
                        // Only stops tracking the id. If no tracked notifications remain, the
                        // whole service stops.
                        removeNotification(notificationId);
                    } else if (action.contains(ACTION_CANCEL)) {
                        // The notification id equals the download id, so it can be handed straight
                        // to the download manager as the download to cancel.
                        Optional.ofNullable(downloadManager)
                                .ifPresent(downloadManager -> downloadManager.cancel(notificationId));
                    }
                }
            }
        }

        // Ensure that the system does not recreate the service.
        return START_NOT_STICKY;
    }

    private void init() {
        networkManager = NetworkManager.getInstance();
        serviceManager = ServiceManager.getInstance();
        downloadManager = DownloadManager.getInstance();
        sessionManager = SessionManager.getInstance();

        // Collects pending server requests so that onDestroy can dispose of them.
        compositeDisposable = new CompositeDisposable();
        visibleNotifications = new ArrayList<>();
    }

    private void stopService() {
        stopForeground(true);
        stopSelf();
    }

    private void download(final Content content) {
        // When offline, nothing is requested and no notification or event is produced.
        if (networkManager.online()) {
            // Reads the user's Wi-Fi-only setting, with false when it is unset or unreadable.
            boolean isWifiOnly = sessionManager.getCurrent().getUser().getSettings().get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, false);

            serviceManager.requestResources(SessionManager.getInstance().getCurrent(), content.getContentId())
                    .subscribe(new SingleObserver<List<ContentResourcesResponse.Resource>>() {
                        // Kept so the callbacks can remove their own subscription from
                        // compositeDisposable once the request has finished.
                        Disposable disposable;

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            compositeDisposable.add(disposable);
                            this.disposable = disposable;
                        }

                        @Override
                        public void onSuccess(List<ContentResourcesResponse.Resource> resources) {
                            // Set the available (downloadable) resources.
                            content.setDownloadResources(resources);

                            // Add the download to queue.
                            ContentDownload download = new ContentDownload.Builder(content)
                                    .callback(DownloadService.this::changeDownloadState)
                                    .isUserDownload(true)
                                    .isWifiOnly(isWifiOnly)
                                    .build();
                            // Progress goes through onProgress, while state changes go through the
                            // builder's callback to changeDownloadState.
                            download.setOnProgressListener(DownloadService.this);

                            // The id comes from the user download, which is the hash of
                            // content.getDownloadId(). getNotificationBuilder also adds this id to
                            // visibleNotifications.
                            createNotification(download.getId(), content.getTitle());

                            // Enqueue download.
                            downloadManager.enqueue(download);

                            // Dispose.
                            compositeDisposable.remove(disposable);
                        }

                        @Override
                        public void onError(Throwable error) {
                            // This gives the same id a user ContentDownload for this content would
                            // have had, so the failure notice uses the slot of that notification.
                            int notificationId = content.getDownloadId().hashCode();

                            // show error
                            notificationManager.notify(
                                    notificationId,
                                    getCompletedNotificationBuilder(content.getTitle(), R.string.downloadservice_status_failed).build());

                            // remove running download notification
                            removeNotification(notificationId);

                            error.printStackTrace();

                            // Dispose.
                            compositeDisposable.remove(disposable);
                        }
                    });
        }
    }

    // Posting goes through getNotificationBuilder, which also records the id as visible.
    private void createNotification(int notificationId, String title) {
        Notification notification = getNotificationBuilder(notificationId, title).build();

        notificationManager.notify(notificationId, notification);
    }

    private void updateNotification(int notificationId, String title, int progress) {
        // Update the notification.
        NotificationCompat.Builder builder = getNotificationBuilder(notificationId, title);

        // Example: progress 42 gives the text "42%" and a bar filled 42 out of 100.
        builder.setContentText(String.format("%s%%", progress));

        // At 100 or more, nothing is posted here; changeDownloadState replaces the notification
        // when the state turns to SUCCESS.
        if (progress < 100) {
            builder.setProgress(PROGRESS_MAX, progress, false);

            notificationManager.notify(notificationId, builder.build());
        }
    }

    private void removeNotification(int notificationId) {
        // Boxing to Integer makes this remove the value itself. List.remove(int) would instead
        // remove the element at that index.
        visibleNotifications.remove(Integer.valueOf(notificationId));

        if (visibleNotifications.isEmpty()) {
            stopService();
        }
    }

    // Called on every state change of a user ContentDownload. It looks up the current Content
    // object, first in the user's lists and then in the local database, so the result is applied
    // to that object. If the content is found in neither place, the state change is ignored.
    private void changeDownloadState(ContentDownload download) {
        // Find the content.
        String id = download.getContent().getId();
        List<Content> items = new ArrayList<>();
        items.addAll(sessionManager.getCurrent().getUser().getContentList());
        items.addAll(sessionManager.getCurrent().getUser().getPeriodicalsList());
        Content content = Stream.of(items).filter(item -> item.getId().equals(id)).findFirst().orElse(null);

        if (content == null) {
            // Get the content from the local database.
            content = DatabaseManager.getInstance().queryById(Content.class, id);
        }

        if (content != null) {
            // The download id is also the id of its progress notification.
            int groupId = download.getId();

            switch (download.getState()) {
                case SUCCESS:
                    // Download finished.
                    Content currentContent = content;
                    // Building the zip file and marking the content as available run on an io
                    // thread. The notification and event handling run afterwards on the main
                    // thread.
                    compositeDisposable.add(Single.<Boolean>create(emitter -> {
                        currentContent.buildDownloadedContentZipFile();

                        // Mark the book as fully available.
                        currentContent.setAvailability("FULLY_AVAILABLE");

                        emitter.onSuccess(true);
                    })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(success -> {
                                // Replace the progress notification with a finished message.
                                notificationManager.notify(groupId, getCompletedNotificationBuilder(currentContent.getTitle(), R.string.downloadservice_status_completed).build());

                                // Stop tracking the notification; the service stops when none remain.
                                removeNotification(groupId);

                                // Post the downloadSucceeded event on the main bus.
                                RxBus.getInstance().post(new DownloadSucceededEvent(currentContent));

                                // Set that the book is no longer pending for the download.
                                currentContent.setPendingDownload(false);
                            }, error -> {

                                // Remove the progress notification.
                                notificationManager.cancel(groupId);

                                // If the zip step fails, this is handled like a failed download:
                                // the files are deleted, and a failed notice and a failed event
                                // are posted.
                                notificationManager.notify(groupId, getCompletedNotificationBuilder(currentContent.getTitle(), R.string.downloadservice_status_failed).build());

                                // Get rid of possibly unfinished files.
                                currentContent.deleteAudioFiles();

                                // Set that the book is no longer pending for the download.
                                currentContent.setPendingDownload(false);

                                RxBus.getInstance().post(new DownloadFailedEvent(currentContent));

                                // Stop tracking the notification; the service stops when none remain.
                                removeNotification(groupId);
                            }));

                    break;
                // Other states are not handled by this switch and leave the notification as it is.
                case FAILED: // Remove the progress notification.
                    notificationManager.cancel(groupId);

                    // show error
                    notificationManager.notify(groupId, getCompletedNotificationBuilder(content.getTitle(), R.string.downloadservice_status_failed).build());

                    // Get rid of possibly unfinished files.
                    content.deleteAudioFiles();

                    // Set that the book is no longer pending for the download.
                    content.setPendingDownload(false);

                    RxBus.getInstance().post(new DownloadFailedEvent(content));

                    // Stop tracking the notification; the service stops when none remain.
                    removeNotification(groupId);
                    break;
                // A cancel shows no result notice; the progress notification is just removed.
                case CANCELLED: // Remove the progress notification.
                    notificationManager.cancel(groupId);

                    // Get rid of possibly unfinished files.
                    content.deleteAudioFiles();
                    content.setPendingDownload(false);

                    RxBus.getInstance().post(new DownloadCanceledEvent(content));

                    // Stop tracking the notification; the service stops when none remain.
                    removeNotification(groupId);
                    break;
            }
        }
    }

    // Builds the notice shown once a download has finished or failed. It sits in the finished
    // group, is not ongoing, closes when tapped, and opens SplashActivity as a normal app launch.
    @NonNull
    private NotificationCompat.Builder getCompletedNotificationBuilder(String title, int textId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);

        if (supportsNotificationGroup) {
            builder.setGroup(FINISHED_NOTIFICATION_GROUP_ID);
        }

        builder.setSmallIcon(R.drawable.ic_stat_icon);
        builder.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        builder.setContentTitle(title);
        // textId is a format string that receives the title as its argument.
        builder.setContentText(getString(textId, title));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSilent(true);

        Intent intent = new Intent(getBaseContext(), SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent intent2 = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intent2);

        builder.setAutoCancel(true);

        return builder;
    }

    @SuppressWarnings("deprecation")
    @NonNull
    private NotificationCompat.Builder getNotificationBuilder(int notificationId, String title) {
        // This is where notificationManager gets its value. onCreate calls this method first, so
        // other code can use the manager directly afterwards.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Only use the notification channel on Oreo and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O on. Older versions use the builder's
            // priority instead.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Book download",
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription(getString(R.string.downloadservice_channel_description));

            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);

        if (supportsNotificationGroup) {
            builder.setGroup(NOTIFICATION_GROUP_ID);
        }

        // General options.
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        builder.setContentTitle(title);
        builder.setContentText(getString(R.string.downloadservice_status_busy));
        // A new download notification starts with an empty bar out of 100.
        builder.setProgress(PROGRESS_MAX, 0, false);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        builder.setSilent(true);

        // Cancel action intent.
        Intent cancelIntent = new Intent(this, DownloadService.class);
        // PendingIntents that differ only in extras are treated as the same one. With request code
        // 0 and FLAG_UPDATE_CURRENT, each download would then overwrite the others' notification
        // id. Appending the id to the action keeps one separate cancel intent per notification.
        cancelIntent.setAction(ACTION_CANCEL + notificationId);
        cancelIntent.putExtra(NOTIFICATION_ID_KEY, notificationId);
        PendingIntent pendingCancelIntent = PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Action cancelAction = new NotificationCompat.Action(android.R.drawable.ic_delete, getString(R.string.downloadservice_action_cancel), pendingCancelIntent);
        builder.addAction(cancelAction);

        // Intent that is called when the notification is swiped away.
        Intent dismissIntent = new Intent(this, DownloadService.class);
        dismissIntent.setAction(ACTION_DISMISS);
        dismissIntent.putExtra(NOTIFICATION_ID_KEY, notificationId);
        PendingIntent pendingDismissIntent = PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(pendingDismissIntent);

        // The summary notification gets no progress bar and no cancel action, and becomes the
        // group summary.
        if (notificationId == MAIN_NOTIFICATION_ID.hashCode()) {
            // Overwrite settings for the main notification.
            builder.setProgress(0, 0, false)
                    .setContentText(getString(R.string.downloadservice_main_subtext))
                    .mActions.clear();

            if (supportsNotificationGroup) {
                builder.setGroupSummary(true);
            }
        }

        // Add the notification to the visible notifications.
        if (notificationId != MAIN_NOTIFICATION_ID.hashCode() && !visibleNotifications.contains(notificationId)) {
            // The contains check keeps an id from being added twice when progress updates rebuild
            // the same notification.
            visibleNotifications.add(notificationId);
        }

        return builder;
    }

    @Override
    public void onProgress(Download download) {
        // Only content downloads have a title for the notification; other Download types are
        // ignored.
        if (download instanceof ContentDownload) {
            Content content = ((ContentDownload) download).getContent();

            updateNotification(download.getId(), content.getTitle(), download.getProgress());
        }
    }

    // Posted on RxBus when a download is cancelled; receivers get the affected content.
    public static class DownloadCanceledEvent {

        public Content content;

        public DownloadCanceledEvent(Content content) {
            this.content = content;
        }
    }

    // Posted when a download, or the zip step after it, fails; the partial files have already been
    // deleted by then.
    public static class DownloadFailedEvent {

        public Content content;

        public DownloadFailedEvent(Content content) {
            this.content = content;
        }
    }

    // Posted after the zip file is built and the content is marked fully available.
    public static class DownloadSucceededEvent {

        public Content content;

        public DownloadSucceededEvent(Content content) {
            this.content = content;
        }
    }


}
