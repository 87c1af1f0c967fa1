/*
 * Drives a bookshelf screen that lists the user's subscriptions, the editions inside one
 * subscription and an unread view, and turns a tap on an edition into an open reader. Navigation
 * state sits in currentContentId: empty means the subscription list, UNREAD_CONTENT_ID means the
 * unread view, and any other value is a subscription whose editions are shown; retrieveContent
 * dispatches on it and onBackPressed clears it. Lists come from ServiceManager when online or from
 * the user's stored lists when offline, are sorted with the user's chosen comparator and handed to
 * the UIHandler. Opening an item runs through availability checks, a resource request or priority
 * download, file-type detection, bookmark syncing and finally renderReader. renderProgress records
 * the current stage so that cancelLoadContent knows which subscription or download to stop.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.LazyMetadataController;
import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.core.download.ContentDownload;
import be.jalrato.daisyonlineandroid.app.core.download.DownloadService;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.subscriptions.Subscription;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.ZippedFile2;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses session, service, layout, contentList and the composite and keyed single-disposable helpers
 * inherited from LazyMetadataController, so disposing through the base class also ends the
 * reactive chains started here.
 */
public class EditionsController extends LazyMetadataController implements IEditionsController
{

    /**
     * View callbacks the controller drives; the Action and Callback arguments are how the view
     * hands a user decision back, such as accepting a dialog, cancelling a load or choosing a
     * volume.
     */
    public interface UIHandler extends LazyMetadataController.UIHandler {
        void render(List<Content> contents, Layout layout);
        void renderEmpty();
        void renderError(@StringRes int err);
        void renderLoading(boolean renderLoading);
        void renderReader(be.jalrato.daisyonlineandroid.app.core.model.readable.Readable readable);
        void renderDetails();
        void renderFeedback();
        void renderDownloadConfirmation(Content content, boolean warning, boolean usingCellularData, be.jalrato.daisyonlineandroid.framework.core.general.Action onAccept);
        void renderCancelDownloadConfirmation(Content content, be.jalrato.daisyonlineandroid.framework.core.general.Action onAccept);
        void renderRemoveDownloadConfirmation(Content content, be.jalrato.daisyonlineandroid.framework.core.general.Action onAccept);
        void renderVolumeSelection(List<Volume> volumes, Callback<Volume> callback);
        /**
         * The cancel action passed here is always bound to cancelLoadContent, which acts on the
         * stage recorded at the time the user cancels.
         */
        void renderProgress(LoadContentState state, be.jalrato.daisyonlineandroid.framework.core.general.Action cancel);
        void renderPermissionRequest(String permission);
        void renderSubscriptions();
        void renderUnreadInfo(boolean show);
        void renderSubscriptionsButton(boolean show);
        void renderSwitchLayoutButton(boolean show);
        void renderUnread(int unreadSubscriptions, int newEditions, boolean shouldUpdateRecommended);
        void renderUnreadError();
        void renderUnreadContainer(boolean onlyButtons);
    }

    /**
     * Stages of opening an item, set through renderProgress; cancelLoadContent chooses what to
     * stop from the stored stage, and NONE stops nothing.
     */
    public enum LoadContentState {
        NONE,
        REQUESTING_RESOURCES,
        DOWNLOADING_RESOURCES,
        SYNCING_BOOKMARKS
    }

    /**
     * Marker value of currentContentId; retrieveContent compares it with equals before it would
     * treat the id as a subscription, so it selects the unread view instead of a network request.
     */
    private final static String UNREAD_CONTENT_ID = "UNREAD_CONTENT_ID";
    /**
     * 1000 ms * 60 s * 60 min * 24 h * 60 = 5,184,000,000 ms, which is 60 days; the 1000L literal
     * makes the whole product a long, since the value is larger than the int maximum of about 2.1
     * billion.
     */
    private final static long FORCE_UNREAD_UPDATE_MS = 1000L * 60 * 60 * 24 * 60;

    /**
     * Keys of the base class's single-disposable slots; cancelLoadContent disposes by the same
     * keys that openContent and syncBookmarks register under.
     */
    private final int requestResources = 0, syncBookmarks = 1;
    private final Context context;
    private final UIHandler uiHandler;
    /**
     * Actions parked until a runtime permission prompt finishes, keyed by permission name; a later
     * put for the same permission replaces the earlier action.
     */
    private final Map<String, Runnable> pending = new HashMap<>();
    private final Map<SortType, Comparator<Content>> comparatorMap = new HashMap<>();
    private Disposable unreadDisposable;
    /**
     * loading mirrors the last renderLoading call, and refresh does nothing while it is true.
     */
    private boolean initialized, destroyed, loading;
    private String currentContentId;
    /**
     * The download started by openContent for the item the user wants to read now; renderDownload
     * tells it apart from background downloads by reference, and while it is non-null openContent
     * ignores further taps on unavailable items.
     */
    private ContentDownload priorityDownload;
    private LoadContentState loadContentState;

    /**
     * Keeps the application context rather than the caller's context, so the controller never
     * holds on to an activity; init then registers bus listeners and loads the stored layout.
     */
    public EditionsController(Context context, UIHandler uih) {
        super(uih);
        this.context = context.getApplicationContext();
        this.uiHandler = uih;
        this.init();
    }

    /**
     * Clearing loading here matters: a load cut short by stop would otherwise leave the flag set
     * and make every later refresh a no-op.
     */
    @Override
    protected void stop()
    {
        super.stop();
        renderLoading(false);
    }

    /**
     * Shows the cached unread counts straight away, passing the negation of shouldUpdateUnread
     * through to the view; the list is reloaded only once initialize has run at least once.
     */
    @Override
    protected void resume()
    {
        super.resume();
        renderUnread(!shouldUpdateUnread());
        if (initialized) refresh();
    }

    /**
     * The first call sets initialized so that later resume calls refresh too; every call
     * refreshes, whether or not it was the first.
     */
    public void initialize() {
        if (!initialized) {
            initialized = true;
        }
        refresh();
    }

    /**
     * Zeroing LAST_SUBSCRIPTIONlIST_UPDATE makes shouldUpdateUnread true, so the reload below also
     * reruns the unread scan; retrieveContent is called directly, so this runs even while loading
     * is true.
     */
    public void refreshSubscriptions() {
        dispose();
        session.getUser().getSettings().set(UserSetting.LAST_SUBSCRIPTIONlIST_UPDATE, 0l);
        currentContentId = "";
        retrieveContent();
    }

    /**
     * Reloads the subscription list, which starts a fresh unread scan as long as the last one
     * stamped no update time and no scan is still running.
     */
    public void retryUnreadSubscriptions() {
        retrieveSubscriptions();
    }

    /**
     * Pending chains are disposed before reloading so that a late result from an earlier load
     * cannot overwrite the new list.
     */
    public void refresh() {
        if (!loading) {
            dispose();
            retrieveContent();
        }
    }

    /**
     * Inside a subscription or the unread view, returns to the subscription list and consumes the
     * event; at top level returns false so the host handles back.
     */
    public boolean onBackPressed()
    {
        if (!TextUtils.isEmpty(currentContentId))
        {
            currentContentId = null;
            refresh();
            return true;
        }
        return false;
    }


    /**
     * Switching layout persists the rotated value and re-renders the already loaded contentList
     * without a new request; returns true only for the two handled menu ids.
     */
    public boolean processMenuOption(int itemId) {
        if (itemId == R.id.switch_layout) {
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
            renderContentList(contentList);
            return true;
        }
        else if (itemId == R.id.subscriptions) {
            uiHandler.renderSubscriptions();
            return true;
        }
        return false;
    }

    /**
     * Setting currentContentId first makes a later refresh or back press treat the screen as the
     * unread view; the list is built from stored data with no network call.
     */
    public void showUnread() {
        currentContentId = UNREAD_CONTENT_ID;
        uiHandler.renderUnreadInfo(false);
        renderUnreadList();
    }

    /**
     * Runs the action parked by download for this permission; the view reports the permission here
     * once its prompt ends.
     */
    public void permissionResult(String permission) {
        if (pending.containsKey(permission)) {
            pending.get(permission).run();
        }
    }

    /**
     * Subscriptions drill down into their editions; every other item goes through the
     * open-for-reading path.
     */
    @Override
    public void open(Content content) {
        if (content.isSubscription()) {
            retrieveEditions(content.getContentId());
        }
        else {
            openContent(content);
        }
    }

    /**
     * The item is put into the shared Cache under DETAIL_CONTENT before the view navigates, so the
     * detail screen can read it from there; reversing the two steps would leave it absent.
     */
    @Override
    public void details(Content content) {
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    @Override
    public void requestActions(Content content)
    {

    }

    @Override
    public void submit(Content content, Action action)
    {

    }

    /**
     * Same hand-off as details, through the FEEDBACK_CONTENT cache key.
     */
    @Override
    public void sendFeedback(Content content)
    {
        Cache.put(Key.FEEDBACK_CONTENT, content);
        uiHandler.renderFeedback();
    }

    /**
     * DOWNLOAD_BOOK_WIFI_ONLY (false when unset) and the current cellular state only shape the
     * confirmation dialog; the start action runs when the user accepts, so the online check inside
     * it reflects the network at that moment.
     */
    @Override
    public void download(Content content) {
        boolean download = SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, false);
        be.jalrato.daisyonlineandroid.framework.core.general.Action wifiOnly = () -> {
            if (NetworkManager.getInstance().online()) {
                // From Android 13 (TIRAMISU) a foreground service notification needs
                // POST_NOTIFICATIONS; when it is not granted, the start is parked in pending and
                // the view is asked to request it, and permissionResult runs the parked start
                // afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    pending.put(Manifest.permission.POST_NOTIFICATIONS, new Runnable() {
                        @Override
                        public void run() {
                            Intent  serviceIntent = new Intent(context, DownloadService.class);
                            serviceIntent.putExtra("bookId", content.getId());
                            serviceIntent.setAction("be.jalrato.daisyonlineandroid.action.start");
                            // The service start is posted to the main looper, while the item is
                            // marked as a pending download at once, before the posted start has
                            // run.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                ContextCompat.startForegroundService(context, serviceIntent);
                            });

                            content.setPendingDownload(true);
                        }
                    });
                    uiHandler.renderPermissionRequest(Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    Intent  serviceIntent = new Intent(context, DownloadService.class);
                    serviceIntent.putExtra("bookId", content.getId());
                    serviceIntent.setAction("be.jalrato.daisyonlineandroid.action.start");
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ContextCompat.startForegroundService(context, serviceIntent);
                    });

                    content.setPendingDownload(true);

                }
            } else {
                uiHandler.renderError(R.string.error_no_internet);
            }
        };
        uiHandler.renderDownloadConfirmation(content, download, NetworkManager.getInstance().usingCellularData(), wifiOnly);
    }

    /**
     * When the directory holds an EPUB, the whole directory is deleted and the item becomes
     * UNAVAILABLE; otherwise only the audio files are removed, and the item stays
     * PARTIALLY_AVAILABLE if its directory still exists afterwards.
     */
    @Override
    public void removeDownload(Content content) {
        be.jalrato.daisyonlineandroid.framework.core.general.Action onAccept = () -> {
            if (getFilesByExtension(content.getDirectory(), "epub").size() != 0) {
                content.getDirectory().delete();
                content.setAvailability("UNAVAILABLE");
            }
            else {
                // Playback of this item is stopped before its audio files are deleted, so the
                // player is not reading files as they go.
                DaisyPlayer.stop(content);
                content.deleteAudioFiles();

                if (content.getDirectory().exists()) {
                    content.setAvailability("PARTIALLY_AVAILABLE");
                }
                else {
                    content.setAvailability("UNAVAILABLE");
                }
            }
            // Refreshes the item's row so the new availability shows without reloading the list.
            renderContentUpdate(content);
        };

        uiHandler.renderRemoveDownloadConfirmation(content, onAccept);
    }

    @Override
    public void cancelDownload(Content content) {
        be.jalrato.daisyonlineandroid.framework.core.general.Action onAccept = () -> {
            // The download is identified to DownloadManager by the hash code of the content's
            // download id.
            DownloadManager.getInstance().cancel(content.getDownloadId().hashCode());
        };

        uiHandler.renderCancelDownloadConfirmation(content, onAccept);
    }

// private

    private void init() {
        // Book actions from the detail screen and subscription changes force a full subscription
        // reload, while a finished download only refreshes that item's row; every listener is
        // added through addRxBusDisposable so the base class can release it.
        RxBus rxBus = RxBus.getInstance();
        addRxBusDisposable(rxBus.register(DetailController.BookActionSubmittedEvent.class, e -> refreshSubscriptions()));
        addRxBusDisposable(rxBus.register(DownloadService.DownloadSucceededEvent.class, e -> renderContentUpdate(e.content)));
        addRxBusDisposable(rxBus.register(SubscriptionController.SubscriptionChangedEvent.class, e -> refreshSubscriptions()));
        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_LAST_USED, Comparators.LAST_USED_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_ADDED_DATE, Comparators.DATE_COMPARATOR);
        // The persisted bookshelf layout wins; the application config's default layout is used
        // only when none was stored.
        layout = SystemSettings.get(SystemSetting.BOOKSHELF_LAYOUT, Layout.class, Application.getInstance().getConfig().getDefaultLayout());
    }

// visual

    private void renderLoading(boolean show)
    {
        // Updates the flag before the view so refresh sees the same state the user sees.
        loading = show;
        uiHandler.renderLoading(show);
    }

// content retrieval


    private void retrieveContent()
    {
        // Three-way dispatch on currentContentId: empty loads subscriptions, the unread marker
        // rebuilds the unread view, and any other id loads that subscription's editions.
        if (TextUtils.isEmpty(currentContentId))
        {
            retrieveSubscriptions();
            uiHandler.renderUnreadInfo(true);
            uiHandler.renderSubscriptionsButton(true);
            // The layout switch is hidden at top level because the subscription list is always
            // rendered as LIST.
            uiHandler.renderSwitchLayoutButton(false);
        }
        else
        {
            uiHandler.renderUnreadInfo(false);
            if (currentContentId.equals(UNREAD_CONTENT_ID)){
                renderUnreadList();
            } else {
                // The subscriptions and layout buttons are also toggled in retrieveEditions once
                // the load succeeds, so they end up right even when retrieveEditions is reached
                // from open.
                retrieveEditions(currentContentId);
                uiHandler.renderSubscriptionsButton(false);
                uiHandler.renderSwitchLayoutButton(true);
            }

        }
    }

    private void retrieveSubscriptions() {
        // Shows only the buttons of the unread container while subscriptions load.
        uiHandler.renderUnreadContainer(true);
        renderLoading(true);
        Session session = SessionManager.getInstance().getCurrent();

        // Online, each choice of the service's multiple-choice response becomes a Subscription and
        // the list is stored on the user, which is what the offline branch reads back next time.
        Single<List<Subscription>> subscriptions =
                NetworkManager.getInstance().online()
                        ?
                        ServiceManager.getInstance().getSubscriptions(session)
                                .map(response -> Stream.of(response.multipleChoiceQuestion.choices)
                                        .map(choice -> new Subscription(choice.id, choice.label.text, session.getUser()))
                                        .toList())
                                .map(list -> {
                                    session.getUser().setSubscriptionList(list);
                                    return list;
                                })

                        :
                        Single.just(session.getUser().getSubscriptionList());

            // Each Subscription is wrapped as a Content so subscriptions and editions share one
            // list renderer; the chain joins the composite so dispose cancels it.
            DisposableUtil.addToComposite(subscriptions
                    .map(list -> Stream.of(list)
                            .map(subscription -> {
                                return new Content(subscription, session.getUser());
                            })
                            .toList()), getCompositeDisposable())
                        .subscribe(list -> {
                            // The unread scan runs only when the stored update time is missing or
                            // older than 60 days; a non-null unreadDisposable means a scan is
                            // already running.
                            if (shouldUpdateUnread()) {
                                // Block unread request if already in progress; the list is
                                // still shown below.
                                if (unreadDisposable == null) {
                                // Each edition that getUnread emits is stored among the user's
                                // periodicals and the counts are redrawn with false; only
                                // onComplete stamps the update time and redraws with true.
                                getUnread(list).subscribe(new Observer<Content>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        unreadDisposable = d;
                                    }

                                    @Override
                                    public void onNext(Content content)
                                    {
                                        session.getUser().appendPeriodicalsList(content);
                                        renderUnread(false);
                                    }

                                    @Override
                                    public void onError(Throwable e)
                                    {
                                        // Clearing the handle on error lets
                                        // retryUnreadSubscriptions start a new scan; the update
                                        // time is left unstamped, so the scan stays due.
                                        renderLoading(false);
                                        uiHandler.renderUnreadError();
                                        if (unreadDisposable != null) {
                                            unreadDisposable.dispose();
                                        }
                                        unreadDisposable = null;
                                    }

                                    @Override
                                    public void onComplete()
                                    {
                                        // Stamping the current time here keeps shouldUpdateUnread
                                        // false for the next 60 days unless refreshSubscriptions
                                        // zeroes it.
                                        if (unreadDisposable != null) {
                                            unreadDisposable.dispose();
                                        }
                                        unreadDisposable = null;
                                        session.getUser().getSettings().set(UserSetting.LAST_SUBSCRIPTIONlIST_UPDATE, System.currentTimeMillis());
                                        renderUnread(true);
                                    }
                                });
                                }
                            }
                            else {
                                renderUnread(true);
                            }

                            // Rendered as LIST whatever the user's layout, and loading is cleared
                            // at once even though the unread scan may still be running.
                            renderContentList(list, Layout.LIST);
                            renderLoading(false);
                        }, e ->
                        {
                            uiHandler.renderError(R.string.error_general);
                            e.printStackTrace();
                            renderLoading(false);
                        });
    }

    private Observable<Content> getUnread(List<Content> contents) {
        // Requests the editions of every subscription, tags each edition with its subscription id,
        // then requests metadata for each edition; flatMap emits editions as their requests
        // finish, not in list order, and an error in any request ends the whole stream.
        return Observable.fromIterable(contents)
                .map(Content::getContentId)
                .flatMap(contentId ->
                        ServiceManager.getInstance().getEditions(session, contentId).toObservable()
                                .flatMapIterable(response -> Stream.of(response.multipleChoiceQuestion.choices)
                                        .map(choice -> {
                                            Content c = new Content(choice.id, choice.label.text, session.getUser());
                                            c.setSubscriptionId(contentId);
                                            return c;})
                                        .toList()))
                .flatMap(content ->
                        ServiceManager.getInstance().requestMetadata(session, content.getContentId()).toObservable()
                                .map(contentMetadata -> {
                                    content.setMetadata(contentMetadata);
                                    return content;
                                }));
    }

    private void renderUnread(boolean shouldUpdate) {
        // Date(0) is the epoch, the lastUsed value that marks an edition never opened by the user.
        Date epoch = new Date(0);
        List<String> subscriptions = Stream.of(session.getUser().getSubscriptionList())
                .map(Subscription::getContentId)
                .toList();

        // Only stored periodicals that name a subscription the user still has are counted.
        List<Content> unreadContents = Stream.of(session.getUser().getPeriodicalsList())
                .filter(content -> !TextUtils.isEmpty(content.getSubscriptionId()) && subscriptions.contains(content.getSubscriptionId()))
                .toList();

        int unreadSubscriptions = 0;
        int newEditions = 0;

        // Example: three matching periodicals, two with lastUsed at the epoch, give newEditions 2
        // and unreadSubscriptions 1, so the view gets renderUnread(1, 2, flag).
        for (Content content : unreadContents) {
            if (content.getLastUsed().equals(epoch)) {
                newEditions++;
            } else {
                unreadSubscriptions++;
            }
        }

        // With both counts at zero the view is not called, so it keeps whatever it showed before.
        if (unreadSubscriptions + newEditions > 0) {
            uiHandler.renderUnread(unreadSubscriptions, newEditions, shouldUpdate);

        }
    }

    /**
     * Same filter as renderUnread, keeping only the editions whose lastUsed is still the epoch; an
     * empty result goes to renderEmpty.
     */
    private void renderUnreadList() {
        Date epoch = new Date(0);
        List<Content> unread = new ArrayList<>();
        List<String> subscriptions = Stream.of(session.getUser().getSubscriptionList())
                .map(Subscription::getContentId)
                .toList();

        List<Content> unreadContents = Stream.of(session.getUser().getPeriodicalsList())
                .filter(content -> !TextUtils.isEmpty(content.getSubscriptionId()) && subscriptions.contains(content.getSubscriptionId()))
                .toList();

        for (Content content : unreadContents) {
            if (content.getLastUsed().equals(epoch)) {
                unread.add(content);
            }
        }
        // Rendered in the user's layout, unlike the subscription list.
        renderContentList(unread);
    }

    /**
     * Offline, the stored periodicals are filtered to this subscription; in both cases the result
     * is then reconciled against the stored periodicals and every item is tagged with contentId.
     */
    private void retrieveEditions(String contentId)
    {
        renderLoading(true);
        Session session = SessionManager.getInstance().getCurrent();

        Single<List<Content>> editions =

                NetworkManager.getInstance().online()
                        ?
                        ServiceManager.getInstance().getEditions(session, contentId)
                                .map(response -> Stream.of(response.multipleChoiceQuestion.choices)
                                        .map(choice -> new Content(choice.id, choice.label.text, session.getUser()))
                                        .toList())
                        :
                        Single.just(session.getUser().getPeriodicalsList())
                                .map(list -> {
                                    // Walking from the end keeps indices of not-yet-visited items
                                    // valid while removing; for sizes 0 the loop body never runs.
                                    for (int i = list.size() - 1; i > -1; i--) {
                                        if (!list.get(i).getSubscriptionId().equals(contentId)) {
                                            list.remove(i);
                                        }
                                    }
                                    return list;
                                });

        DisposableUtil.addToComposite(editions
                .map(list -> {
                    List<Content> periodicalContents = new ArrayList<>();
                    List<Content> userPeriodicals = session.getUser().getPeriodicalsList();
                    outerloop:
                    for (Content content : list)
                    {
                        // An edition equal (by Content.equals) to a stored periodical is replaced
                        // by the stored object, so its lastUsed, availability and other state
                        // carry over; new editions are appended to the user's periodicals.
                        for (Content periodical : userPeriodicals) {
                            if (content.equals(periodical)) {
                                periodicalContents.add(periodical);
                                continue outerloop;
                            }
                        }

                        periodicalContents.add(content);

                        session.getUser().appendPeriodicalsList(content);

                    }

                    for (Content content : periodicalContents) {
                        content.setSubscriptionId(contentId);
                    }

                    return periodicalContents;
        }), getCompositeDisposable())
            .subscribe(list -> {
                // currentContentId is set only after the load ends, on success or error, so on
                // error a refresh retries the same subscription rather than returning to the top
                // level.
                currentContentId = contentId;
                uiHandler.renderSubscriptionsButton(false);
                uiHandler.renderSwitchLayoutButton(true);
                uiHandler.renderUnreadContainer(false);
                renderContentList(list);
                renderLoading(false);
            }, e ->
                {
                    uiHandler.renderError(R.string.error_general);
                    currentContentId = contentId;
                    e.printStackTrace();
                    renderLoading(false);
                });
    }

    private void renderContentList(List<Content> contents, Layout layout) {
        // The user's BOOKSHELF_SORT setting wins; the server's default sort type applies when none
        // is stored.
        SortType sortBy = SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.BOOKSHELF_SORT, SortType.class, SessionManager.getInstance().getCurrent().getServer().getDefaultSortType());

        // An empty list skips sorting and goes straight to renderEmpty.
        if (contents.isEmpty()) {
            uiHandler.renderEmpty();
        }
        else {
            // Sorting produces a new list, so the caller's list order is left as it was.
            contents = Stream.of(contents).sorted(comparatorMap.get(sortBy)).toList();
            uiHandler.render(contents, layout);
        }
    }

    private void renderContentList(List<Content> contents) {
        renderContentList(contents, layout);
    }

    private void renderContent(Content content) {
        // Offline, only FULLY_AVAILABLE items can open; anything else resets the progress stage
        // and shows the offline error.
        if (!NetworkManager.getInstance().online() && !content.is("FULLY_AVAILABLE")) {
            renderProgress(LoadContentState.NONE);
            uiHandler.renderError(R.string.error_offline_open);
            return;
        }

        // getZipFile runs inside subscribe, so it runs on the io scheduler set below instead of
        // the calling thread.
        addDisposable(Single.create(new SingleOnSubscribe<IFile>() {
                    @Override
                    public void subscribe(SingleEmitter<IFile> emitter) throws Exception {
                        emitter.onSuccess(content.getZipFile());
                    }
                })
                .map(zip -> {
                    // An EPUB among the zip's direct children takes precedence over a PDF, and a
                    // PDF over treating the zip itself as a DAISY book; only the first match of
                    // each kind is used.
                    List<IFile> epubs = getFilesByExtension(zip, "epub");
                    List<IFile> pdfs = getFilesByExtension(zip, "pdf");

                    if (!epubs.isEmpty()) {
                        return new Pair<IFile, FileType>(epubs.get(0), FileType.EPUB);
                    } else if (!pdfs.isEmpty())
                    {
                        return new Pair<IFile, FileType>(pdfs.get(0), FileType.PDF);
                    }
                    else {
                        return new Pair<IFile, FileType>(zip, FileType.DAISY);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(pair -> {
                    IFile file = pair.first;
                    FileType type = pair.second;

                    if (type.equals(FileType.EPUB)) {
                        // Stops DAISY playback before opening the item in a reader.
                        DaisyPlayer.stop();
                        DisposableUtil.addToComposite(prepareEpub(file), getCompositeDisposable()).subscribe(plainTextEpub -> {
                            renderProgress(LoadContentState.NONE);
                            syncBookmarks(new EpubReadable(content, plainTextEpub));
                        }, error -> {
                            renderProgress(LoadContentState.NONE);
                            uiHandler.renderError(R.string.error_offline_open);
                        });
                    } else if (type.equals(FileType.PDF)) {
                        DaisyPlayer.stop();
                        DisposableUtil.addToComposite(prepareEpub(file), getCompositeDisposable()).subscribe(plainTextEpub -> {
                            renderProgress(LoadContentState.NONE);
                            syncBookmarks(new EpubReadable(content, plainTextEpub));
                        }, error -> {
                            renderProgress(LoadContentState.NONE);
                            uiHandler.renderError(R.string.error_offline_open);
                        });
                    } else {
                        // The cast requires getZipFile to have returned a ZippedFile2 for DAISY
                        // content; any other type throws ClassCastException, which reaches the
                        // error handler below.
                        AsyncDaisyBook book = new AsyncDaisyBook(context, (ZippedFile2) file);
                        List<be.jalrato.daisyonlineandroid.daisyparser.Volume> volumes = book.getVolumes();

                        // A non-null volume list makes the user choose a volume; the choice is set
                        // on both the parsed book and the content before bookmarks sync.
                        if (volumes != null) {
                            renderProgress(LoadContentState.NONE);
                            uiHandler.renderVolumeSelection(volumes, result -> {
                                renderProgress(LoadContentState.NONE);
                                book.setVolume(result);
                                content.setCurrentVolume(new be.jalrato.daisyonlineandroid.app.core.model.content.Volume(content, result));
                                syncBookmarks(new be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable(content, book));
                            });
                        } else {
                            renderProgress(LoadContentState.NONE);
                            syncBookmarks(new be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable(content, book));
                        }
                    }

                },
                error -> {
            renderProgress(LoadContentState.NONE);
                    uiHandler.renderError(R.string.error_offline_open);
                }));
    }

    private Single<IFile> prepareEpub(IFile file) {
        // Copies the file into Storage's temp zip, deleting any earlier copy first, so each call
        // overwrites the previous result.
        return Single.<IFile>create(emitter -> {
            InputStream inputStream = file.getInputStream(context);

            File tempZip = Storage.getInstance().getTempZip();
            tempZip.delete();
            tempZip.createNewFile();

            // Try-with-resources closes both the source and destination streams on every exit,
            // including the early return.
            try (inputStream; OutputStream out = new FileOutputStream(tempZip)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    // A disposed subscriber ends the copy between 8 KB chunks without emitting a
                    // result.
                    if (emitter.isDisposed()){
                        return;
                    }
                    out.write(buf, 0, len);
                }
            }

            emitter.onSuccess(new IoFile(tempZip));
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    private void renderProgress(LoadContentState state) {
        // The stage is stored before the view is told, so a cancel pressed right away sees the new
        // stage.
        loadContentState = state;
        uiHandler.renderProgress(loadContentState, this::cancelLoadContent);
    }

    private void cancelLoadContent() {
        // REQUESTING_RESOURCES and SYNCING_BOOKMARKS dispose the matching keyed subscription;
        // DOWNLOADING_RESOURCES cancels the priority download and clears it so a new open can
        // start one.
        switch (loadContentState) {
            case REQUESTING_RESOURCES:
                disposeSingleDisposable(requestResources);
                break;
            case DOWNLOADING_RESOURCES:
                DownloadManager.getInstance().cancel(priorityDownload);
                priorityDownload = null;
                break;
            case SYNCING_BOOKMARKS:
                disposeSingleDisposable(syncBookmarks);
                break;
        }
        // Always resets to NONE, so a second cancel does nothing.
        loadContentState = LoadContentState.NONE;
    }

    private void openContent(final Content content) {
        Storage storage = Storage.getInstance();

        // Still moving complete downloads to the new directory
        if (content.is("FULLY_AVAILABLE")) {
            // The download-directory path is built by replacing the cache directory's name with
            // the download directory's name in the content path, for example
            // ".../<cacheName>/<id>" becomes ".../<downloadName>/<id>"; String.replace swaps every
            // occurrence of that name.
            String downloadDirPath = content.getDirectory().getPath().replace(storage.getContentCacheDir().getName(), storage.getContentDownloadDir().getName());
            IFile downloadDir = new IoFile(downloadDirPath);

            // If a downloaded book/edition exists, move it to the cached directory.
            if (downloadDir.exists()) {
                IFile customDir = content.getDirectory();

                // An existing copy at the destination is deleted first so the move can take its
                // path.
                if (customDir.exists()) {
                    customDir.delete();
                }

                String dst = customDir.getPath();
                if (dst != null) {
                    downloadDir.renameTo(dst);
                }
            }
            renderContent(content);
        } else if (content.is("PARTIALLY_AVAILABLE")) {
            renderContent(content);
        } else {
            // While a priority download is in flight, taps on other unavailable items do nothing.
            if (priorityDownload == null) {
                if (NetworkManager.getInstance().online()){
                    renderProgress(LoadContentState.REQUESTING_RESOURCES);
                    addSingleDisposable(requestResources, DisposableUtil.addToComposite(service.requestResources(session, content.getContentId()), getCompositeDisposable())
                            .subscribe(resources -> {
                        content.setResources(resources);
                        // A missing format, or an EPUB on a server with EPUB_STREAMING, opens by
                        // streaming with no download; any other format downloads its non-audio
                        // resources at high priority.
                        if (content.getFormat() == null || (content.getFormat().toLowerCase().contains("epub") && session.getServer().supports(Feature.EPUB_STREAMING))) {
                            renderStreamableEpubContent(content);
                        }
                        else {
                            priorityDownload = new ContentDownload.Builder(content)
                                    .filter(resource -> !resource.isAudio())
                                    .priority(Request.Priority.HIGH)
                                    .callback(this::renderDownload)
                                    .build();
                            DownloadManager.getInstance().enqueue(priorityDownload);
                        }
                    }, error -> {
                        renderProgress(LoadContentState.NONE);
                        uiHandler.renderError(R.string.error_no_resources);
                    }));
                }
                else {
                    uiHandler.renderError(R.string.error_offline_open);
                }
            }
        }
    }

    private void renderDownload(ContentDownload download) {
        if (download != null) {
            // Receives callbacks for every state of the priority download; background downloads
            // only update their row here and never open a reader.
            switch (download.getState()) {
                case DOWNLOADING:
                    if (download == priorityDownload) {
                        renderProgress(LoadContentState.DOWNLOADING_RESOURCES);
                    }
                    break;
                case SUCCESS:
                    Content content = download.getContent();
                    content.setPendingDownload(false);

                    // An EPUB in the directory marks the item FULLY_AVAILABLE; otherwise
                    // PARTIALLY_AVAILABLE, because audio resources were filtered out of the
                    // download.
                    if (getFilesByExtension(content.getDirectory(), "epub").size() != 0) {
                        content.setAvailability("FULLY_AVAILABLE");
                    }
                    else {
                        content.setAvailability("PARTIALLY_AVAILABLE");
                    }

                    renderContentUpdate(content);
                    // Clearing priorityDownload before renderContent allows the next open to start
                    // a new download.
                    if (download == priorityDownload) {
                        priorityDownload = null;
                        renderContent(content);
                    }
                    break;
                case FAILED:
                    if (download == priorityDownload) {
                        priorityDownload = null;
                        renderProgress(LoadContentState.NONE);
                        uiHandler.renderError(getError(download));
                    }
                    break;
            }
        }
    }

    private void renderStreamableEpubContent(Content content) {
        // Resets the stage to NONE before syncBookmarks sets SYNCING_BOOKMARKS.
        renderProgress(LoadContentState.NONE);
        EpubStreamReadable.EpubStreamableSource source = null;

        // The first resource whose mime type contains "epub" (case-insensitive) supplies the
        // stream URL and size.
        for (Resource resource : content.getResources()) {
            if (resource.getMimeType().toLowerCase().contains("epub")) {
                source = new EpubStreamReadable.EpubStreamableSource(resource.getUrl(), resource.getSize());
                break;
            }
        }

        if (source != null) {
            syncBookmarks(new EpubStreamReadable(content, source));
        } else {
            uiHandler.renderError(R.string.error_opening_epub);
        }
    }

    private List<IFile> getFilesByExtension(IFile dir, String ext) {
        // Looks only at direct children and compares extensions case-insensitively, without a dot,
        // so "EPUB" matches "epub"; anything that is not a directory yields an empty list.
        if (dir.isDirectory()) {
            return Stream.of(dir.listFiles())
                    .filter(file -> {
                        String extension = file.getExtension();
                        return !TextUtils.isEmpty(extension) && extension.equalsIgnoreCase(ext);
                    }).toList();
        } else {
            return Collections.emptyList();
        }
    }

    private int getError(Download download) {
        // Only lack of storage and network errors get their own message; every other download
        // error maps to the generic open error.
        switch (download.getError()) {
            case NO_STORAGE_SPACE:
                return R.string.error_insufficient_storage;
            case NETWORK_ERROR:
                return R.string.error_general;
            default:
                return R.string.error_open;
        }
    }

// sync bookmarks

    private void syncBookmarks(EpubStreamReadable readable) {
        // Overloads are chosen by the readable's static type; each marks the SYNCING_BOOKMARKS
        // stage under the syncBookmarks key so a cancel disposes this sync, and opens the reader
        // once the sync succeeds.
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        renderProgress(LoadContentState.SYNCING_BOOKMARKS);

        addSingleDisposable(syncBookmarks, bookmarkManager.syncBookmarks(readable.content, null).subscribe(result -> {
            renderReader(readable);
        }));
    }

    private void syncBookmarks(EpubReadable readable) {
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        renderProgress(LoadContentState.SYNCING_BOOKMARKS);

        addSingleDisposable(syncBookmarks, bookmarkManager.syncBookmarks(readable.content, null).subscribe(result -> {
            renderReader(readable);
        }));
    }

    private void syncBookmarks(DaisyReadable daisyReadable) {
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        // The readable cached by the last renderReader is read before syncing, since
        // prepareDaisyReadable compares it with the new one.
        be.jalrato.daisyonlineandroid.app.core.model.readable.Readable deviceReadable = (be.jalrato.daisyonlineandroid.app.core.model.readable.Readable) Cache.get(Key.READABLE);
        renderProgress(LoadContentState.SYNCING_BOOKMARKS);

        addSingleDisposable(syncBookmarks, DisposableUtil.addToComposite(bookmarkManager.syncBookmarks(daisyReadable.content, null), getCompositeDisposable())
                .subscribe(result -> {
            // After the sync, either the cached DAISY readable or the new one is opened, as
            // prepareDaisyReadable decides.
            DisposableUtil.addToComposite(prepareDaisyReadable(deviceReadable, daisyReadable), getCompositeDisposable()).subscribe(result2 -> {
                        renderReader(result2);
                    }, error -> {
                        renderProgress(LoadContentState.NONE);
                        uiHandler.renderError(R.string.error_offline_open);
            });
        }, error -> {
        }));
    }

    private Single<DaisyReadable> prepareDaisyReadable(be.jalrato.daisyonlineandroid.app.core.model.readable.Readable deviceReadable, DaisyReadable remoteReadable) {
        // A cached DaisyReadable whose book is still live and whose directory equals the new
        // book's directory is reused, keeping its book state; in every other case the new readable
        // is used.
        if (deviceReadable instanceof DaisyReadable) {
            AsyncDaisyBook deviceBook = (AsyncDaisyBook) deviceReadable.source;

            if (deviceBook.isDisposed()) {
                return Single.just(remoteReadable);
            } else {
                // merge plus toList gives exactly two directories, in whatever order they finish,
                // and the equality check works in either order.
                return Single.fromObservable(Observable
                        .merge(deviceBook.getDirectory(false).toObservable(), ((AsyncDaisyBook) remoteReadable.source).getDirectory(false).toObservable())
                        .toList()
                        .map(files -> {
                            return files.get(0).equals(files.get(1)) ? ((DaisyReadable) deviceReadable) : remoteReadable;
                        }).toObservable());
            }
        } else {
            return Single.just(remoteReadable);
        }
    }

    private void renderReader(be.jalrato.daisyonlineandroid.app.core.model.readable.Readable readable) {
        renderProgress(LoadContentState.NONE);
        // Stamping lastUsed moves the item off the epoch, so it no longer counts as a new edition
        // in renderUnread or renderUnreadList.
        readable.content.setLastUsed(new Date(System.currentTimeMillis()));
        // Caching under READABLE is what a later DAISY sync reads back as the device readable.
        Cache.put(Key.READABLE, readable);
        uiHandler.renderReader(readable);
        // Disposing after the reader opens ends every pending chain here, including a running
        // unread scan.
        dispose();
    }

    private boolean shouldUpdateUnread(){
        // 0 means never updated or forced by refreshSubscriptions; for example an update 61 days
        // ago gives a difference above 5,184,000,000 ms, so the scan is due.
        Long lastUpdate = session.getUser().getSettings().get(UserSetting.LAST_SUBSCRIPTIONlIST_UPDATE, Long.class, 0l);
        return lastUpdate == 0 || (System.currentTimeMillis() - lastUpdate > FORCE_UNREAD_UPDATE_MS);
    }

    @Override
    protected void destroy()
    {
        destroyed = true;
        super.destroy();
    }

    @Override
    protected void dispose()
    {
        // Besides the base class's disposables, the unread scan is stopped and its handle cleared
        // so a later subscription load can start a new one.
        super.dispose();
        if (unreadDisposable != null) {
            unreadDisposable.dispose();
            unreadDisposable = null;
        }
    }

// enum

    private enum FileType {
        EPUB,
        PDF,
        DAISY
    }

}
