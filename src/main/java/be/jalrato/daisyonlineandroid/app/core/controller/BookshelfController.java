/*
 * Drives the bookshelf screen: it loads the current session's borrowed content from the server,
 * keeps a filtered and sorted list for display, and turns user actions (open, download, return,
 * remove, cancel, menu choices) into calls on a UI handler interface. Refreshing chains an
 * announcements request into a content request, then a metadata request per item, before the list
 * is filtered, sorted and rendered. Opening content either streams an EPUB or downloads its
 * non-audio resources at high priority, then picks EPUB, PDF or DAISY handling, syncs bookmarks
 * and hands a Readable to the reader. Shared state (session, user, content list, sort type,
 * filter, progress state) lives in fields. Event-bus subscriptions registered in the constructor
 * feed session, sorting, filter and download events back into the same render paths.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.Constant;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.announcement.base.AnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookshelf_filter.BookShelfSortController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.download.ContentDownload;
import be.jalrato.daisyonlineandroid.app.core.download.DownloadService;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.CategoryFilter;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.debounce.Debouncer;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.ZippedFile2;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;
import be.jalrato.daisyonlineandroid.framework.core.permission.Permissible;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * Constructed once per screen; it also listens to network state so that reconnecting triggers a
 * refresh, and it must be constructed while a session is current or initialize only forces a
 * logout.
 */
public class BookshelfController extends AnnouncementController implements IBookshelfController, NetworkManager.Observer {

    private final BookshelfController.UIHandler uiHandler;
    private final Context context;
    /**
     * Gates open so that rapid repeated taps on an item don't start several resource requests or
     * downloads at once.
     */
    private final Debouncer debouncer = new Debouncer();
    /**
     * Filled in init with four sort types; every sort in this class looks up its comparator here
     * by the current sortType.
     */
    private final Map<SortType, Comparator<Content>> comparatorMap = new HashMap<>();

    private Storage storage;
    private ServiceManager service;
    private SessionManager sessionManager;
    private NetworkManager networkManager;
    private IDownloadManager downloadManager;
    private Config config;

    private Session session;
    private User user;
    /**
     * The filtered and sorted list currently shown. renderContentUpdate turns a content into a
     * list position through indexOf on this list, so it has to match what the UI holds.
     */
    private List<Content> contentList;
    /**
     * Items chosen in multi-select mode; null means the normal menu is shown, and showOriginalMenu
     * resets it to null.
     */
    private List<Content> selectedItems;
    /**
     * Set only through renderLoadBookshelf; while true, refresh returns at once so overlapping
     * loads are not started.
     */
    private boolean loading;
    /**
     * Last progress stage shown to the user; cancelLoadContent reads it to know which running
     * operation to stop.
     */
    private LoadContentState loadContentState;
    /**
     * Set by pause so that resume knows the menu and list must be rendered again.
     */
    private boolean paused;
    /**
     * The single download started by open for immediate reading. While it is non-null, open
     * ignores items that are not yet available, and renderDownload compares against it to decide
     * whether to show progress, open the reader or report an error.
     */
    private ContentDownload priorityDownload;

    private SortType sortType;
    private CategoryFilter categoryFilter;
    private boolean initialized;
    private boolean synced;
    /**
     * These three ints are only slot keys handed to addSingleDisposable and
     * disposeSingleDisposable, one for bookmark sync, one for the resource request and one shared
     * by the announcements and content requests of a refresh.
     */
    private int syncBookmarks = 0;
    private int requestResources = 1;
    private int networkRefreshDisposable = 2;
    /**
     * Latest count from UpdateAnnouncementCountEvent, passed into MenuConfig whenever the bottom
     * navigation is drawn.
     */
    private int announcementCount = 0;
    private Layout layout;

    /**
     * True only when init found a current session; initialize checks it because without a session
     * the comparators, sort type, layout and event subscriptions were never set up.
     */
    private boolean sessionSetSuccess = false;

    /**
     * Stages of opening a content item, shown through renderProgress; each stage maps to a
     * different cancel action in cancelLoadContent.
     */
    public enum LoadContentState {
        NONE,
        REQUESTING_RESOURCES,
        DOWNLOADING_RESOURCES,
        SYNCING_BOOKMARKS,
    }

    /**
     * The application context is stored rather than the passed one, so the controller does not
     * keep a screen-level context alive; init runs immediately, so a session must already be
     * current.
     */
    public BookshelfController(BookshelfController.UIHandler uiHandler, Context context) {
        super(uiHandler, context);
        this.uiHandler = uiHandler;
        this.context = context.getApplicationContext();
        init();
    }

    @Override
    protected void pause() {
        // Only flags the pause; the list is left untouched so resume can redraw it as it was.
        paused = true;
    }

    @Override
    protected void resume() {
        // Redraws only when the screen was paused after initialize ran, which keeps resume from
        // rendering an empty list before the first load; the bottom navigation is redrawn in every
        // case because the announcement count or sessions may have changed.
        if (paused && initialized) {
            showOriginalMenu();
            renderContentList(contentList);

            paused = false;
        }

        renderBottomNavigation();
    }

    @Override
    protected void stop() {
        super.stop();
        // Clears the loading indicator and sets loading to false, so a refresh started after
        // stopping is not blocked by a load that was interrupted.
        renderLoadBookshelf(false);
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Undoes the registration made in init, so network changes stop calling refresh on this
        // controller.
        networkManager.unregister(this);
    }

    public void initialize() {
        // Without a session set up in init, the rest of this method would work on null fields, so
        // logout is forced through the event bus instead.
        if (!sessionSetSuccess) {
            RxBus.getInstance().post(new MainController.ForceLogout());
            return;
        }

        // Copies the script assets from the "js" asset folder into the JavaScript directory with
        // overwrite true, so the files on disk are replaced on every initialize call.
        writeAssets("js", storage.getJavascriptDir(),
                true,
                Constant.SCRIPTS);
        writeAssets("js", storage.getJavascriptDir(),
                true,
                Constant.COMIC_SCRIPT);

        if (AnalyticsManager.getInstance()
                .shouldAskAnalyticsPermission("lydhor")) {
            uiHandler.renderAnalyticsPermissionRequest();
        }

        // Renders whatever state is already held (cached list, progress stage, loading flag)
        // before any network work begins.
        renderContentList(contentList);
        renderProgress(loadContentState);
        renderLoadBookshelf(loading);

        // Only the first initialize triggers a refresh; synced is never set in this class, so as
        // it stands each initialize call refreshes.
        if (!synced) {
            refresh();
        }

        initialized = true;
    }

    public void showWebView(String url) {
        renderWebViewAnnouncements(url);
    }

    public void setAllowAnalytics(boolean analytics) {
        AnalyticsManager.getInstance()
                .setAllowAnalytics(analytics);
    }

    public void refresh() {
        // Guard against overlapping refreshes, for example a network reconnect arriving while a
        // refresh is still running.
        if (loading) {
            return;
        }

        // Disposes pending work first, then renderBookshelf shows the stored list at once so the
        // user sees items while the network load runs.
        dispose();
        renderBookshelf();
        renderLoadBookshelf(true);

        if (networkManager.online()) {
            // The content request runs whether the announcements request succeeds or fails,
            // because the callback ignores both its arguments.
            addSingleDisposable(networkRefreshDisposable, requestAnnouncements().subscribe((success, error) -> requestContent()));
        } else {
            // Offline, renderBookshelf also resets loading to false, so the spinner set just above
            // is cleared again right away.
            renderBookshelf();
        }

        showOriginalMenu();
        // The newspaper switch is offered if any session, not just the current one, belongs to a
        // server of type NEWSPAPER.
        boolean hasNewspaper = false;

        for (Session session : SessionManager.getInstance()
                .getSessions()) {
            if (session.getServer()
                    .is("NEWSPAPER")) {
                hasNewspaper = true;
                break;
            }
        }

        uiHandler.renderBottomNavigationSwitch(SessionManager.getInstance()
                .getCurrent()
                .getServer()
                .is("BOOK"), hasNewspaper);
    }


    /**
     * Returns true only for switch_layout, downloadBook, removeDownload and returnBook; every
     * other branch falls through to false.
     */
    public boolean processMenuOption(int menuItemId) {
        if (menuItemId == R.id.sort_options) {
            // The current category filter is left in the cache under FILTER_CATEGORY before the
            // sort settings are shown.
            Cache.put(Key.FILTER_CATEGORY, categoryFilter);
            uiHandler.renderSortSettings();
        } else if (menuItemId == R.id.switch_layout) {
            // The rotated layout is persisted as a system setting, so it applies across sessions
            // and restarts, and the list is re-rendered with it.
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
            AnalyticsManager.getInstance()
                    .log("layout change", layout.name(), "lydhor");

            renderContentList(contentList);

            return true;
        } else if (menuItemId == R.id.downloadBook) {
            if (networkManager.online()) {
                // Bulk download shows one confirmation for the whole list; the confirmed action
                // calls download with confirm false so no per-item dialog appears.
                boolean wifiOnly = user.getSettings()
                        .get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, false);
                List<Content> list = getDownloadableItems(selectedItems);

                uiHandler.renderDownloadConfirmation(list, wifiOnly, networkManager.usingCellularData(), () -> {
                    for (Content item : list) {
                        download(item, false);
                    }

                    showOriginalMenu();
                });
            } else {
                uiHandler.renderError(R.string.error_no_internet);
            }

            return true;
        } else if (menuItemId == R.id.removeDownload) {
            if (selectedItems != null) {
                // Only fully available items are listed for removal; the confirmed action removes
                // each without asking again.
                List<Content> list = getRemovableDownloadItems(selectedItems);

                uiHandler.renderRemoveDownloadConfirmation(() -> {
                    for (Content item : list) {
                        removeDownload(item, false);
                    }

                    showOriginalMenu();
                });
            }

            return true;
        } else if (menuItemId == R.id.returnBook) {
            if (selectedItems != null) {
                if (networkManager.online()) {
                    // Returning needs the network. Items are filtered through
                    // shouldShowReturnContent and each is sent back without a second confirmation.
                    List<Content> list = getReturnableContentItems(selectedItems);
                    uiHandler.renderReturnContentConfirmation(() -> {
                        for (Content item : list) {
                            sendBack(item, false);
                        }

                        showOriginalMenu();
                    });
                } else {
                    uiHandler.renderError(R.string.error_no_internet);
                }
            }

            return true;
        } else if (menuItemId == R.id.cancelDownload) {
            if (selectedItems != null) {
                if (networkManager.online()) {
                    // When offline this branch does nothing and no error is shown, unlike the
                    // download and return branches.
                    List<Content> list = getCancelableDownloadItems(selectedItems);

                    uiHandler.renderCancelDownloadConfirmation(() -> {
                        for (Content item : list) {
                            cancelDownload(item, false);
                        }

                        showOriginalMenu();
                    });
                }
            }
        } else if (menuItemId == R.id.nav_item_search) {
            uiHandler.renderSearch();
        } else if (menuItemId == R.id.nav_item_content_discovery) {
            uiHandler.renderContentDiscovery();
        } else if (menuItemId == R.id.nav_item_books) {
            // Server switching is delegated to the main controller; the resulting
            // ActiveSessionChangedEvent comes back through onSessionChanged.
            RxBus.getInstance()
                    .post(new MainController.ChangeServerEvent("BOOK"));
        } else if (menuItemId == R.id.nav_item_news_papers) {
            RxBus.getInstance()
                    .post(new MainController.ChangeServerEvent("NEWSPAPER"));
        } else if (menuItemId == R.id.nav_item_add_service_provider) {
            uiHandler.renderAddServiceProvider();
        } else if (menuItemId == R.id.nav_item_announcements) {
            uiHandler.renderAnnouncement();
        } else if (menuItemId == R.id.nav_item_subscriptions) {
            uiHandler.renderSubscriptions();
        } else if (menuItemId == R.id.nav_item_mostread) {
            uiHandler.renderMostRead();
        } else if (menuItemId == R.id.nav_item_browse) {
            uiHandler.renderBrowse();
        } else if (menuItemId == R.id.nav_item_settings) {
            uiHandler.renderSettings();
        } else if (menuItemId == R.id.nav_item_wishlist) {
            uiHandler.renderWishList();
        } else if (menuItemId == R.id.nav_item_reservationlist) {
            uiHandler.renderReservations();
        }

        return false;
    }

    @Override
    public void open(Content content) {
        // Null content and taps arriving before the debouncer is ready are ignored.
        if (debouncer.isReady() && content != null) {

            if (content.is("FULLY_AVAILABLE")) {
                // since content is fully available, it means we want to open the
                // persistent downloaded content, rather than the cached temporary content

                // this means we have to retrieve the path of the file that the original content path
                // points to (in the downloads folder instead of cache folder)
                String downloadsPath = content.getDirectory().getPath()
                        .replace(storage.getContentCacheDir()
                                .getName(), storage.getContentDownloadDir()
                                .getName());

                // Example: if the cache directory is named "cache" and the download directory
                // "downloads", a content path ".../cache/42" yields ".../downloads/42".
                // String.replace changes every occurrence of the name, not only the directory
                // segment.
                IFile downloadsContentFolder = new IoFile(downloadsPath);
                if (downloadsContentFolder.exists()) {
                    IFile newContentFolder = content.getDirectory();
                    // The existing content directory is removed so that the downloaded folder can
                    // be renamed onto its path.
                    if (newContentFolder.exists()) {
                        newContentFolder.delete();
                    }

                    // move the downloaded folder to the content directory
                    downloadsPath = newContentFolder.getPath();
                    // If the downloads folder does not exist, nothing is moved and the content is
                    // rendered from its current directory.
                    if (downloadsPath != null) {
                        downloadsContentFolder.renameTo(downloadsPath);
                    }
                }

                renderContent(content);
            } else if (content.is("PARTIALLY_AVAILABLE")) {
                renderContent(content);
            } else if (priorityDownload == null) {
                if (networkManager.online()) {
                    renderProgress(LoadContentState.REQUESTING_RESOURCES);
                    // The resource request is stored under the requestResources slot, which lets
                    // cancelLoadContent dispose it while the REQUESTING_RESOURCES stage is shown.
                    addSingleDisposable(requestResources, DisposableUtil.addToComposite(service.requestResources(session, content.getContentId()), getCompositeDisposable()).subscribe(
                            resources -> {
                                content.setResources(resources);
                                // Downloads when a format is known and it is either not EPUB or
                                // the server lacks EPUB streaming. Example: format "EPUB" on a
                                // server with EPUB_STREAMING streams; the same format on a server
                                // without it, or a DAISY format, downloads; a null format streams.
                                if (content.getFormat() != null && (!content.getFormat()
                                        .toLowerCase()
                                        .contains("epub") || !session.getServer()
                                        .supports(Feature.EPUB_STREAMING))) {
                                    // Audio resources are left out, so only the non-audio files
                                    // are fetched before reading starts; renderDownload receives
                                    // state changes through the callback.
                                    priorityDownload = new ContentDownload.Builder(content)
                                            .filter(resource -> ! resource.isAudio())
                                            .priority(Request.Priority.HIGH)
                                            .callback(this::renderDownload)
                                            .build();

                                    downloadManager.enqueue(priorityDownload);
                                } else {
                                    // Streaming skips the download entirely and goes to bookmark
                                    // sync with a remote EPUB source.
                                    renderStreamableEpubContent(content);
                                }

                            }, e -> {
                                renderProgress(LoadContentState.NONE);
                                uiHandler.renderError(e.getMessage());
                            }));
                } else {
                    uiHandler.renderError(R.string.error_offline_open);
                }
            }
        }
    }

    @Override
    public void details(Content content) {
        // The content is passed to the detail screen through the cache rather than as an argument.
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    @Override
    public void sendBack(Content content) {
        sendBack(content, true);
    }

    @Override
    public void download(Content content) {
        download(content, true);
    }

    @Override
    public void removeDownload(Content content) {
        removeDownload(content, true);
    }

    @Override
    public void showSelectionMenu(List<Content> items) {
        // The menu reflects only the actions that apply to at least one of the selected items, as
        // computed in renderSelectionMenu.
        selectedItems = items;
        renderSelectionMenu();
    }

    @Override
    public void showOriginalMenu() {
        selectedItems = null;

        // With more than one stored server the title names the current server; with one or none it
        // is the generic bookshelf label.
        List<Server> activeServers = DatabaseManager.getInstance()
                .queryAll(Server.class);
        String title;
        if (activeServers.size() > 1) {
            title = context.getString(session.getServer()
                    .getName(context));
        } else {
            title = context.getString(R.string.label_bookshelf);
        }

        uiHandler.renderOriginalMenu(title);
    }

    @Override
    public void cancelDownload(Content content) {
        cancelDownload(content, true);
    }

    @Override
    public void sendFeedback(Content content) {
        Cache.put(Key.FEEDBACK_CONTENT, content);
        uiHandler.renderFeedback();
    }

    public void filter(@NonNull CategoryFilter filter) {
        // Filters the user's full stored list rather than the currently shown one, so switching
        // filters never narrows an already filtered list; the result replaces contentList.
        List<Content> list = contentList = Stream.of(user.getContentList())
                .filter(content -> filter.getPredicate()
                        .accept(content))
                .sorted(comparatorMap.get(sortType))
                .toList();
        this.categoryFilter = filter;

        renderContentList(list);
    }

    public void setSelectedSortingMethod(@NonNull SortType sortType) {
        // The sort type is saved in the user's settings before re-sorting, so it survives restarts
        // for this user.
        user.getSettings()
                .set(UserSetting.BOOKSHELF_SORT, sortType);
        onSortingChanged(sortType);
    }

    /**
     * Resolves the singletons, then stops early if there is no current session, leaving
     * sessionSetSuccess false, the comparator map empty and no event subscriptions.
     */
    private void init() {
        storage = Storage.getInstance();
        service = ServiceManager.getInstance();
        networkManager = NetworkManager.getInstance();
        downloadManager = DownloadManager.getInstance();
        config = Application.getInstance()
                .getConfig();

        contentList = new ArrayList<>();
        categoryFilter = CategoryFilter.DEFAULT;
        loadContentState = LoadContentState.NONE;
        sessionManager = SessionManager.getInstance();
        Session session = sessionManager.getCurrent();

        if (session == null) {
            return;
        }

        setSession(session);
        sessionSetSuccess = true;

        // Only these four sort types have comparators; a stored or server default sort type
        // outside them would get a null comparator from the map.
        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_LAST_USED, Comparators.LAST_USED_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_ADDED_DATE, Comparators.DATE_COMPARATOR);
        // The user's saved sort wins, and the server's default sort type is the fallback.
        // setSession already set this, so it is read again here after the comparators exist.
        sortType = user.getSettings()
                .get(UserSetting.BOOKSHELF_SORT, SortType.class, session.getServer()
                        .getDefaultSortType());
        // The layout is a system-wide setting, unlike sort which is per user, and falls back to
        // the configured default.
        layout = SystemSettings.get(SystemSetting.BOOKSHELF_LAYOUT, Layout.class, config.getDefaultLayout());

        // From here on each CONNECTED network change calls refresh.
        networkManager.register(this);
        RxBus rxBus = RxBus.getInstance();

        // The announcement count arrives through the bus (also posted by requestAnnouncements) and
        // only the bottom navigation is redrawn.
        addRxBusDisposable(rxBus.register(MainController.UpdateAnnouncementCountEvent.class, event -> {
            announcementCount = event.announcementCount;

            renderBottomNavigation();
        }));

        addRxBusDisposable(rxBus.register(MainController.ActiveSessionChangedEvent.class, event -> onSessionChanged(event.session)));
        // A submitted action on the detail screen may change the borrowed list, so the whole
        // bookshelf is refreshed.
        addRxBusDisposable(rxBus.register(DetailController.BookActionSubmittedEvent.class, bookActionSubmittedEvent -> refresh()));
        addRxBusDisposable(rxBus.register(SettingsController.SortingChangedEvent.class, sortingChangedEvent -> onSortingChanged(sortingChangedEvent.sortType)));
        // A finished background download only redraws that item's row; the list itself is not
        // reloaded.
        addRxBusDisposable(rxBus.register(DownloadService.DownloadSucceededEvent.class, downloadSucceededEvent -> renderContentUpdate(downloadSucceededEvent.content)));
        addRxBusDisposable(rxBus.register(BookShelfSortController.SortMethodSelected.class, selected -> setSelectedSortingMethod(selected.getSortType())));
        addRxBusDisposable(rxBus.register(BookShelfSortController.CategoryFilterMethodSelected.class, selected -> filter(selected.getFilter())));
    }

    private void renderBottomNavigation() {
        // Same newspaper scan as in refresh; the navigation is skipped entirely when no session is
        // current.
        boolean hasNewspaper = false;

        for (Session session : SessionManager.getInstance()
                .getSessions()) {
            if (session.getServer()
                    .is("NEWSPAPER")) {
                hasNewspaper = true;
                break;
            }
        }

        if (SessionManager.getInstance()
                .getCurrent() != null) {
            uiHandler.renderBottomNavigation(new MenuConfig(config, SessionManager.getInstance()
                    .getCurrent()
                    .getServer(), announcementCount), hasNewspaper);
        }
    }

    /**
     * Replaces the session and user; a session with no user leaves sortType unchanged, and the
     * assignment in this method is the only place that reads the server default on session
     * changes.
     */
    private void setSession(Session session) {
        this.session = session;
        this.user = session.getUser();

        if (this.user == null) {
            return;
        }

        sortType = user.getSettings()
                .get(UserSetting.BOOKSHELF_SORT, SortType.class, session.getServer()
                        .getDefaultSortType());
    }

    /**
     * Each filename is read from the asset folder dir and written into outputDir under the same
     * name; when overwrite is false an existing file is kept. A failing asset is logged and the
     * loop continues with the next file.
     */
    private void writeAssets(String dir, File outputDir, boolean overwrite, String... filenames) {
        for (String filename : filenames) {
            File file = new File(outputDir, filename);
            if (! file.exists() || overwrite) {
                File assetFile = new File(dir, filename);
                try (InputStream in = context.getAssets()
                        .open(assetFile.getPath())) {
                    Files.write(in, file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Besides posting the total announcement count, only HIGH priority announcements are passed to
     * render; the Single emits null because the caller only needs completion.
     */
    private Single<Void> requestAnnouncements() {
        return service.requestServiceAnnouncements(session)
                .map(serviceAnnouncements -> {
                    RxBus.getInstance()
                            .post(new MainController.UpdateAnnouncementCountEvent(serviceAnnouncements.size()));
                    render(Stream.of(serviceAnnouncements)
                            .map(Announcement::new)
                            .filter(announcement -> announcement.getPriority() == Announcement.Priority.HIGH)
                            .toList());

                    return null;
                });
    }

    private Single<List<ContentListResponse.ContentItem>> getContentItems() {
        if ("flavorone".equals("flavortwo")) {
            return service.requestContent(session, ContentType.BOOKS, ContentType.RADIOPLAYS, ContentType.LECTURES);
        } else {
            return service.requestContent(session, ContentType.NEW, ContentType.ISSUED);
        }
    }

    private void requestContent() {
        // Shared accumulator for the whole chain: filled after the content list arrives, pruned
        // when an item's metadata request fails, and read by both the success and error handlers.
        List<Content> temp = new ArrayList<>(0);
        // The user is captured now so that a session switch during the request can be detected
        // when results arrive.
        User currentUser = session.getUser();

        // Uses the same slot key as the announcements request that triggers it, so the content
        // request takes the refresh's place there.
        addSingleDisposable(networkRefreshDisposable, getContentItems().map(contentItems -> {
            List<Content> contentList = Stream.of(contentItems)
                    .map(contentItem -> new Content(contentItem, currentUser))
                    .toList();

            // The database is synchronized before metadata is fetched, so the user's stored list
            // matches the server list even if later steps fail.
            synchronizeDatabase(contentList);
            temp.addAll(contentList);

            return temp;
        })
                .flatMapObservable(Observable::fromIterable)
                .flatMapCompletable(content -> service.requestMetadata(session, content.getContentId())
                        .doOnError(throwable -> temp.remove(content))
                        .doOnSuccess(contentMetadataResponse -> {
                            // Each item's row is updated as soon as its metadata arrives, before
                            // the final list is rendered. A failed metadata request drops the item
                            // from temp and is turned into completion, so one failure does not
                            // abort the rest.
                            content.setMetadata(contentMetadataResponse);
                            renderContentUpdate(content);
                        })
                        .ignoreElement()
                        .onErrorComplete())
                .subscribe(() -> {
                    // If the session's user changed while loading, the results belong to the old
                    // user and are discarded; only the spinner is cleared.
                    if (! session.getUser()
                            .equals(currentUser)) {
                        renderLoadBookshelf(false);

                        return;
                    }

                    // Final list: items that survived metadata loading, filtered by the current
                    // category and sorted by the current sort type.
                    contentList = Stream.of(temp)
                            .filter(content -> categoryFilter.getPredicate()
                                    .accept(content))
                            .sorted(comparatorMap.get(sortType))
                            .toList();

                    renderLoadBookshelf(false);
                    renderContentList(contentList);
                }, throwable -> {
                    if (! session.getUser()
                            .equals(currentUser)) {
                        renderLoadBookshelf(false);
                        return;
                    }

                    // On failure the unfiltered, unsorted accumulator becomes the list;
                    // renderBookshelf then shows it without filtering, because its rebuild only
                    // runs on an empty list.
                    contentList = temp;
                    renderBookshelf();
                }));
    }

    private void synchronizeDatabase(List<Content> contents) {
        // Stored items to delete are those absent from the new server list, except items whose id
        // contains the downloads path. Example: stored A, B and a downloaded D, server returns A
        // and C; only B is deleted and the user's list becomes A and C.
        List<Content> temp = Stream.of(user.getContentList())
                .filter(content -> ! content.getId()
                        .contains(Storage.DOWNLOADS.getPath()))
                .filter(content -> ! contents.contains(content))
                .toList();

        // The deletions run through DatabaseManager.exec for the Content type, grouped in one
        // call.
        DatabaseManager.getInstance()
                .exec(Content.class, () -> {
                    for (Content content : temp) {
                        content.delete();
                    }
                });
        user.setContentList(contents);
    }

    /**
     * Maps a failed download's error to a user message; an error value not covered by these cases
     * leaves the result null.
     */
    private String getError(@NonNull Download download) {
        String message = null;
        switch (download.getError()) {
            case NO_STORAGE_SPACE:
                message = context.getString(R.string.error_insufficient_storage);
                break;
            case NETWORK_ERROR:
                message = context.getString(R.string.error_general);
                break;
            case UNKNOWN:
                message = download.getExceptionMessage();
                break;
        }

        return message;
    }

    /**
     * Shows stored items when nothing is loaded yet, rebuilding from the user's stored list with
     * the current filter and sort; a non-empty contentList is shown as it is.
     */
    private void renderBookshelf() {
        renderLoadBookshelf(false);
        if (contentList.isEmpty()) {
            contentList = Stream.of(user.getContentList())
                    .filter(content -> categoryFilter.getPredicate()
                            .accept(content))
                    .sorted(comparatorMap.get(sortType))
                    .toList();
        }

        renderContentList(contentList);
    }

    /**
     * The single place that changes loading, so the field and the spinner never disagree.
     */
    private void renderLoadBookshelf(boolean loading) {
        this.loading = loading;
        uiHandler.renderLoadBookshelf(loading);
    }

    private void renderProgress(LoadContentState loadContentState) {
        this.loadContentState = loadContentState;
        // The cancel action reads loadContentState when it is pressed, not when the progress view
        // is drawn, so it always cancels the stage shown last.
        uiHandler.renderProgress(loadContentState, () -> cancelLoadContent());
    }

    /**
     * Each stage stops its own operation: the resource request is disposed, the priority download
     * is cancelled and cleared so other items can be opened, or the bookmark sync is disposed.
     */
    private void cancelLoadContent() {
        switch (loadContentState) {
            case REQUESTING_RESOURCES:
                disposeSingleDisposable(requestResources);
                break;
            case DOWNLOADING_RESOURCES:
                downloadManager.cancel(priorityDownload);
                priorityDownload = null;
                break;
            case SYNCING_BOOKMARKS:
                disposeSingleDisposable(syncBookmarks);
                break;
        }

        loadContentState = LoadContentState.NONE;
    }

    private void renderBatteryOptimization() {
        if (context != null) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                return;
            }

            if (! user.getSettings()
                    .get(UserSetting.ASKED_BATTERY_OPTIMIZATION, Boolean.class, false)) {
                user.getSettings()
                        .set(UserSetting.ASKED_BATTERY_OPTIMIZATION, true);
                uiHandler.renderBatteryOptimizationRequest();
            }
        }
    }

    /**
     * An empty list shows the empty state instead of an empty list view.
     */
    private void renderContentList(List<Content> list) {
        if (! list.isEmpty()) {
            uiHandler.renderContentList(list, layout);
        } else {
            uiHandler.renderEmpty();
        }
    }

    /**
     * Items not in the shown list (filtered out, or the list not loaded yet) produce no row
     * update, but the selection menu is still recomputed because availability may have changed.
     */
    private void renderContentUpdate(Content content) {
        int index = contentList.indexOf(content);
        if (index > - 1) {
            uiHandler.renderContentUpdate(ListUpdate.change(index), layout);
        }

        renderSelectionMenu();
    }

    /**
     * Called on the download's state changes; non-priority downloads only update their row on
     * success, while the priority download also drives progress, opening and error display.
     */
    private void renderDownload(@Nullable ContentDownload contentDownload) {
        if (contentDownload != null) {
            switch (contentDownload.getState()) {
                case DOWNLOADING:
                    if (contentDownload == priorityDownload) {
                        renderProgress(LoadContentState.DOWNLOADING_RESOURCES);
                    }
                    break;
                case SUCCESS:
                    Content content = contentDownload.getContent();
                    content.setPendingDownload(false);
                    // Availability after download depends on whether an EPUB file was fetched: any
                    // .epub under the directory makes it fully available, otherwise partially
                    // (audio was filtered out in open).
                    List<IFile> files = getFilesByExtension(content.getDirectory(), "epub");
                    if (files.size() != 0) {
                        content.setAvailability("FULLY_AVAILABLE");
                    } else {
                        content.setAvailability("PARTIALLY_AVAILABLE");
                    }

                    renderContentUpdate(content);

                    // The priority download is cleared before renderContent so a new open is
                    // accepted as soon as the reader is being prepared.
                    if (contentDownload == priorityDownload) {
                        priorityDownload = null;
                        renderContent(content);
                    }
                    break;
                case FAILED:
                    // Errors are only shown for the download the user is waiting on; other
                    // failures are silent here.
                    if (contentDownload == priorityDownload) {
                        priorityDownload = null;
                        renderProgress(LoadContentState.NONE);
                        uiHandler.renderError(getError(contentDownload));
                    }
                    break;
            }
        }
    }

    private void renderStreamableEpubContent(Content content) {
        renderProgress(LoadContentState.NONE);

        EpubStreamReadable.EpubStreamableSource streamableSource = null;
        // The first resource whose MIME type contains "epub" (case-insensitive) is used as the
        // stream source; the lookup assumes every resource has a MIME type.
        for (Resource resource : content.getResources()) {
            if (resource.getMimeType()
                    .toLowerCase()
                    .contains("epub")) {
                streamableSource = new EpubStreamReadable.EpubStreamableSource(resource.getUrl(), resource.getSize());
                break;
            }
        }

        if (streamableSource != null) {
            syncBookmarks(new EpubStreamReadable(content, streamableSource));
        } else {
            uiHandler.renderError(R.string.error_opening_epub);
        }
    }

    private void renderWebViewAnnouncements(String url) {
        Cache.put(Key.DIALOG_WEBVIEW_URL, url);
        uiHandler.renderWebViewAnnouncements();
    }

    /**
     * Copies the EPUB into the shared temp zip file on an IO thread and emits it on the main
     * thread; an earlier temp file is deleted first, so only one prepared copy exists at a time.
     */
    private Single<IFile> prepareEpub(IFile epub) {
        return Single.<IFile>create(emitter -> {
               InputStream inputStream = epub.getInputStream(context);

               File file = Storage.getInstance()
                       .getTempZip();
               file.delete();
               file.createNewFile();

               // copy the epub to temp
               try (inputStream; OutputStream outputStream = new FileOutputStream(file)) {
                   // Copies in 8 KiB chunks and checks disposal between chunks, so a cancelled
                   // open stops copying without emitting; both streams are closed by the try
                   // block.
                   byte[] buffer = new byte[8 * 1024];
                   int count;
                   while ((count = inputStream.read(buffer)) != - 1) {
                       if (emitter.isDisposed()) {
                           return;
                       }

                       outputStream.write(buffer, 0, count);
                   }
               }

               IFile iFile = new IoFile(file);
               emitter.onSuccess(iFile);
           })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Offline opening is allowed only for fully available content; partially available content
     * needs the network for its audio.
     */
    private void renderContent(Content content) {
        if (! networkManager.online() && ! content.is("FULLY_AVAILABLE")) {
            renderProgress(LoadContentState.NONE);
            uiHandler.renderError(R.string.error_offline_open);
            return;
        }

        // The zip file is fetched inside the Single so that the work runs on the IO scheduler set
        // below.
        SingleOnSubscribe<IFile> ioFileSingleOnSubscribe = new SingleOnSubscribe<IFile>() {
            @Override
            public void subscribe(SingleEmitter<IFile> emitter) throws Exception {
                emitter.onSuccess(content.getZipFile());
            }
        };

        addDisposable(Single.create(ioFileSingleOnSubscribe)
                .map(iFile -> {
                    List<IFile> epubFiles = getFilesByExtension(iFile, "epub");
                    List<IFile> pdfFiles = getFilesByExtension(iFile, "pdf");

                    // Classification order: any EPUB wins, then any PDF, otherwise the zip is
                    // treated as DAISY. Example: a package holding both book.epub and book.pdf
                    // opens as EPUB.
                    if (! epubFiles.isEmpty()) {
                        return new Pair<>(epubFiles.get(0), FileType.EPUB);
                    } else if (! pdfFiles.isEmpty()) {
                        return new Pair<>(pdfFiles.get(0), FileType.PDF);
                    }

                    return new Pair<>(iFile, FileType.DAISY);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(pair -> {
                    IFile iFile = pair.first;
                    FileType fileType = pair.second;
                    // Audio playback is stopped before a text reader opens.
                    if (fileType.equals(FileType.EPUB)) {
                        // stop the audio player
                        DaisyPlayer.stop();

                        DisposableUtil.addToComposite(prepareEpub(iFile), getCompositeDisposable())
                                .subscribe(file -> {
                                    renderProgress(LoadContentState.NONE);

                                    syncBookmarks(new EpubReadable(content, file));
                                }, throwable -> {
                                    renderProgress(LoadContentState.NONE);
                                    uiHandler.renderError(R.string.error_offline_open);
                                });
                    } else if (fileType.equals(FileType.PDF)) {
                        DaisyPlayer.stop();

                        DisposableUtil.addToComposite(prepareEpub(iFile), getCompositeDisposable())
                                .subscribe(file -> {
                                    renderProgress(LoadContentState.NONE);

                                    syncBookmarks(new EpubReadable(content, file));
                                }, throwable -> {
                                    renderProgress(LoadContentState.NONE);
                                    uiHandler.renderError(R.string.error_offline_open);
                                });
                    } else {
                        // The DAISY path casts the file to ZippedFile2, so getZipFile must return
                        // that type for DAISY content or the error handler below runs.
                        ZippedFile2 zippedFile2 = (ZippedFile2) iFile;
                        // Comic handling is chosen when the title contains "comic" in any case,
                        // for example "Comics Weekly".
                        AsyncDaisyBook book = new AsyncDaisyBook(context, zippedFile2, content.getTitle()
                                .toLowerCase()
                                .contains("comic"));
                        List<Volume> volumes = book.getVolumes();

                        // A null volume list means a single-volume book that opens directly;
                        // otherwise the user picks a volume and the chosen one is recorded on both
                        // the book and the content.
                        if (volumes == null) {
                            renderProgress(LoadContentState.NONE);
                            syncBookmarks(new DaisyReadable(content, book));
                        } else {
                            renderProgress(LoadContentState.NONE);
                            uiHandler.renderVolumeSelection(volumes, volume -> {
                                renderProgress(LoadContentState.NONE);

                                book.setVolume(volume);
                                content.setCurrentVolume(new be.jalrato.daisyonlineandroid.app.core.model.content.Volume(content, volume));

                                syncBookmarks(new DaisyReadable(content, book));
                            });
                        }
                    }
                }, throwable -> {
                    renderProgress(LoadContentState.NONE);
                    uiHandler.renderError(R.string.error_offline_open);
                }));
    }

    /**
     * Streamed and downloaded EPUBs open as soon as bookmarks are synced; the sync is held in the
     * syncBookmarks slot so cancel can stop it.
     */
    private void syncBookmarks(EpubStreamReadable readable) {
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        renderProgress(LoadContentState.SYNCING_BOOKMARKS);
        addSingleDisposable(syncBookmarks, bookmarkManager.syncBookmarks(readable.content, null)
                .subscribe(aBoolean -> renderReader(readable)));
    }

    private void syncBookmarks(EpubReadable readable) {
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        renderProgress(LoadContentState.SYNCING_BOOKMARKS);
        addSingleDisposable(syncBookmarks, bookmarkManager.syncBookmarks(readable.content, null)
                .subscribe(aBoolean -> renderReader(readable)));
    }

    private void syncBookmarks(DaisyReadable readable) {
        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        // The cached readable is read before syncing so prepareDaisyReadable can compare it with
        // the new book and reuse it when both use the same directory.
        Readable cachedReadable = (Readable) Cache.get(Key.READABLE);
        renderProgress(LoadContentState.SYNCING_BOOKMARKS);
        addSingleDisposable(syncBookmarks, DisposableUtil.addToComposite(bookmarkManager.syncBookmarks(readable.content, null), getCompositeDisposable())
                .subscribe(aBoolean -> DisposableUtil.addToComposite(prepareDaisyReadable(cachedReadable, readable), getCompositeDisposable())
                        .subscribe(this::renderReader, throwable1 -> {
                            renderProgress(LoadContentState.NONE);
                            uiHandler.renderError(R.string.error_offline_open);
                        })));
    }

    /**
     * Downloads are keyed by the hash code of the content's download id, the same key that
     * cancelDownload and sendBack use; only user-started downloads count.
     */
    private boolean isDownloading(Content content) {
        Download download = DownloadManager.getInstance()
                .getDownload(content.getDownloadId()
                        .hashCode());
        return download != null && download.isUserDownload();
    }

    /**
     * True when the configuration requires return and the content itself doesn't, or when the
     * server supports either static or dynamic return; otherwise false.
     */
    private boolean shouldShowReturnContent(Content content) {
        Server server = session.getServer();
        if (Application.getInstance()
                .getConfig()
                .serverRequiresReturn() && ! content.requiresReturn()) {
            return true;
        }

        if (server.supports(Feature.RETURN_CONTENT)) {
            return true;
        }

        return server.supports(Feature.DYNAMIC_RETURN_CONTENT);
    }

    /**
     * Returns the new readable unless the cached one is a DAISY readable whose book is still
     * active and reads from the same directory, in which case the cached readable is reused.
     */
    private Single<DaisyReadable> prepareDaisyReadable(Readable readable, DaisyReadable nuRead) {
        if (readable instanceof DaisyReadable) {
            DaisyReadable oldDR = (DaisyReadable) readable;

            AsyncDaisyBook bookWithFile = (AsyncDaisyBook) oldDR.source;
            if (bookWithFile.isDisposed()) {
                return Single.just(nuRead);
            }

            Observable<IFile> oldFile = bookWithFile.getDirectory(false)
                    .toObservable();
            Observable<IFile> nuFile = ((AsyncDaisyBook) nuRead.source).getDirectory(false)
                    .toObservable();

            // Both directories are merged into a two-item list; because equals is used in both
            // directions, the order the two arrive in does not change the result.
            return Single.fromObservable(Observable.merge(oldFile, nuFile)
                    .toList()
                    .map(files -> {
                        if (! files.get(0)
                                .equals(files.get(1))) {
                            return nuRead;
                        }

                        return oldDR;
                    })
                    .toObservable());
        } else {
            return Single.just(nuRead);
        }
    }

    /**
     * Marks the content as just used and re-sorts when sorting by last use, so the book moves to
     * its new place when the shelf is shown again.
     */
    private void renderReader(Readable readable) {
        renderProgress(LoadContentState.NONE);

        readable.content.setLastUsed(new Date(System.currentTimeMillis()));
        if (sortType == SortType.SORT_BY_LAST_USED) {
            contentList = Stream.of(contentList)
                    .sorted(comparatorMap.get(sortType))
                    .toList();
        }

        // The readable is cached so the next DAISY open can compare against it and removeDownload
        // can release it.
        Cache.put(Key.READABLE, readable);
        uiHandler.renderReader(readable);
        // Pending work is disposed once the reader is shown, since the bookshelf is no longer in
        // front.
        dispose();
    }

    /**
     * Re-sorts the shown list and renders it through the handler directly, so an empty list is
     * passed to renderContentList rather than showing the empty state.
     */
    private void onSortingChanged(SortType newSortType) {
        sortType = newSortType;
        contentList = Stream.of(contentList)
                .sorted(comparatorMap.get(newSortType))
                .toList();

        uiHandler.renderContentList(contentList, layout);
    }

    /**
     * Used for return requests: the request is added to the composite so it is disposed with the
     * controller, success stops playback of that content, and failure is only logged.
     */
    private <T> SingleObserver<T> createReturnContentObserver(Content content) {
        return new SingleObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                getCompositeDisposable().add(d);
            }

            @Override
            public void onSuccess(T t) {
                DaisyPlayer.stop(content);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        };
    }

    /**
     * Recursive search by extension, compared case-insensitively. Example: a folder holding
     * sub/Book.EPUB and track.mp3 searched for "epub" returns only sub/Book.EPUB; a non-directory
     * argument yields an empty list.
     */
    private List<IFile> getFilesByExtension(IFile dir, String extension) {
        if (dir.isDirectory()) {
            List<IFile> list = new ArrayList<>();
            for (IFile ifile : dir.listFiles()) {
                if (ifile.isDirectory()) {
                    list.addAll(getFilesByExtension(ifile, extension));
                } else {
                    String inputName = ifile.getExtension();
                    if (! TextUtils.isEmpty(inputName) && inputName.equalsIgnoreCase(extension)) {
                        list.add(ifile);
                    }
                }
            }

            return list;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * confirm true asks the user first; false (used by the bulk menu) cancels at once.
     */
    private void cancelDownload(Content content, boolean confirm) {
        Action action = new Action() {
            @Override
            public void perform() {
                downloadManager.cancel(content.getDownloadId()
                        .hashCode());
            }
        };

        if (confirm) {
            uiHandler.renderCancelDownloadConfirmation(content, action);
        } else {
            action.perform();
        }
    }

    /**
     * Nothing is drawn when no items are selected. Each option is offered when at least one
     * selected item qualifies, so a mixed selection can show several options together.
     */
    private void renderSelectionMenu() {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }

        List<MultipleSelectionOption> options = new ArrayList<>();
        if (! getCancelableDownloadItems(selectedItems).isEmpty()) {
            options.add(MultipleSelectionOption.CANCEL_DOWNLOAD);
        }

        if (! getDownloadableItems(selectedItems).isEmpty()) {
            options.add(MultipleSelectionOption.DOWNLOAD);
        }

        if (! getRemovableDownloadItems(selectedItems).isEmpty()) {
            options.add(MultipleSelectionOption.REMOVE_DOWNLOAD);
        }

        if (! getReturnableContentItems(selectedItems).isEmpty()) {
            options.add(MultipleSelectionOption.RETURN_CONTENT);
        }

        uiHandler.renderSelectionMenu(selectedItems.size(), options);
    }

    /**
     * confirm true shows a dialog with the Wi-Fi-only setting and a cellular warning; false starts
     * the download directly, as the bulk download path does.
     */
    private void download(Content content, boolean confirm) {
        Action action = new Action() {
            @Override
            public void perform() {
                if (networkManager.online()) {
                    // On Android 13 and later the notification permission is requested first; the
                    // download service starts in both the granted and denied callbacks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        eval(new Permissible() {
                            @Override
                            public String getPermission() {
                                return Manifest.permission.POST_NOTIFICATIONS;
                            }

                            @Override
                            public int getRationale() {
                                return R.string.notification_permission_rationale;
                            }

                            @Override
                            public void run() {
                                Intent intent = new Intent(context, DownloadService.class);
                                intent.putExtra("bookId", content.getId());
                                intent.setAction("be.jalrato.daisyonlineandroid.action.start");

                                // The foreground service is started from a main-thread post, while
                                // the pending flag is set right away so the selection menu treats
                                // the item as downloading.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> {
                                    ContextCompat.startForegroundService(context, intent);
                                });

                                content.setPendingDownload(true);
                            }

                            @Override
                            public void denied() {
                                Intent intent = new Intent(context, DownloadService.class);
                                intent.putExtra("bookId", content.getId());
                                intent.setAction("be.jalrato.daisyonlineandroid.action.start");

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> {
                                    ContextCompat.startForegroundService(context, intent);
                                });

                                content.setPendingDownload(true);
                            }
                        });
                    } else {
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("bookId", content.getId());
                        intent.setAction("be.jalrato.daisyonlineandroid.action.start");

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            ContextCompat.startForegroundService(context, intent);
                        });

                        content.setPendingDownload(true);
                    }
                } else {
                    uiHandler.renderError(R.string.error_no_internet);

                }
            }
        };

        if (confirm) {
            boolean wifiOnly = user.getSettings()
                    .get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, false);
            uiHandler.renderDownloadConfirmation(content, wifiOnly, networkManager.usingCellularData(), action);
        } else {
            action.perform();
        }
    }

    /**
     * Requires the network before anything is shown; offline, only an error is rendered.
     */
    public void sendBack(Content content, boolean confirm) {
        if (networkManager.online()) {
            Action action = new Action() {
                @Override
                public void perform() {
                    String id = content.getContentId();
                    // The item is removed from the download queue, the shown list and the user's
                    // list before the server call, so the shelf updates at once and is not
                    // restored if the return request fails.
                    downloadManager.cancel(content.getDownloadId()
                            .hashCode());
                    contentList.remove(content);
                    user.removeContent(content);
                    renderContentList(contentList);

                    // Dynamic return is preferred when the server supports it; otherwise the plain
                    // return call is made.
                    if (session.getServer()
                            .supports(Feature.DYNAMIC_RETURN_CONTENT)) {
                        service.dynamicReturnContent(session, id)
                                .subscribe(createReturnContentObserver(content));
                    } else {
                        service.returnContent(session, id)
                                .subscribe(createReturnContentObserver(content));
                    }
                }
            };

            if (confirm) {
                uiHandler.renderReturnContentConfirmation(action);
            } else {
                action.perform();
            }
        } else {
            uiHandler.renderError(R.string.error_no_internet);
        }
    }

    public void removeDownload(Content content, boolean confirm) {
        Action action = new Action() {
            @Override
            public void perform() {
                // EPUB content is removed by deleting its whole directory; other content keeps its
                // non-audio files after the audio is deleted, so it stays partially available
                // unless the directory is then missing or empty.
                List<IFile> inputList = getFilesByExtension(content.getDirectory(), "epub");
                if (inputList.size() != 0) {
                    content.getDirectory()
                            .delete();
                    content.setAvailability("UNAVAILABLE");
                } else {
                    DaisyPlayer.stop(content);
                    content.deleteAudioFiles();
                    if (! content.getDirectory()
                            .exists() || content.getDirectory()
                            .listFiles().length <= 0) {
                        content.setAvailability("UNAVAILABLE");
                    } else {
                        content.setAvailability("PARTIALLY_AVAILABLE");
                    }
                }

                // If the reader's cached readable is this content, its DAISY book is disposed and
                // the cache entry removed, so a later open cannot reuse a readable whose files
                // were deleted.
                Readable readable = (Readable) Cache.get(Key.READABLE);
                if (readable != null && readable.content.equals(content)) {
                    if (readable.source instanceof AsyncDaisyBook) {
                        ((AsyncDaisyBook) readable.source).dispose();
                    }
                    Cache.remove(Key.READABLE);
                }

                renderContentUpdate(content);
            }
        };

        if (confirm) {
            uiHandler.renderRemoveDownloadConfirmation(action);
        } else {
            action.perform();
        }
    }

    /**
     * Null selection yields an empty list, as in the three helpers below.
     */
    private List<Content> getReturnableContentItems(List<Content> selectedItems) {
        List<Content> content = new ArrayList<>();

        if (selectedItems != null) {
            for (Content item : selectedItems) {
                if (shouldShowReturnContent(item)) {
                    content.add(item);
                }
            }
        }

        return content;
    }

    private List<Content> getRemovableDownloadItems(List<Content> selectedItems) {
        List<Content> content = new ArrayList<>();

        if (selectedItems != null) {
            for (Content item : selectedItems) {
                if (item.is("FULLY_AVAILABLE")) {
                    content.add(item);
                }
            }
        }

        return content;
    }

    /**
     * Downloadable means not already downloading, not pending and not fully available; partially
     * available items can be downloaded again.
     */
    private List<Content> getDownloadableItems(List<Content> selectedItems) {
        List<Content> content = new ArrayList<>();

        if (selectedItems != null) {
            for (Content item : selectedItems) {
                if (! isDownloading(item) && ! item.isPendingDownload() && ! item.is("FULLY_AVAILABLE")) {
                    content.add(item);
                }
            }
        }

        return content;
    }

    /**
     * Cancelable means pending, or a user download currently known to the download manager.
     */
    private List<Content> getCancelableDownloadItems(List<Content> selectedItems) {
        List<Content> content = new ArrayList<>();

        if (selectedItems != null) {
            for (Content item : selectedItems) {
                boolean downloading = isDownloading(item);
                if (item.isPendingDownload() || downloading) {
                    content.add(item);
                }
            }
        }

        return content;
    }

    /**
     * Only the transition to CONNECTED refreshes; a disconnect leaves the shown list as it is.
     */
    @Override
    public void onNetworkStateChange(NetworkManager.State state) {
        if (state == NetworkManager.State.CONNECTED) {
            refresh();
        }
    }

    /**
     * Work for the old session is disposed and an empty grid is shown before switching, so the old
     * user's items never appear under the new session.
     */
    private void onSessionChanged(Session session) {
        dispose();
        contentList = Collections.emptyList();
        uiHandler.renderContentList(contentList, Layout.GRID);
        setSession(session);

        user.clearContentCache();
        // Loading is reset because refresh returns early while it is true, which would otherwise
        // skip loading for the new session.
        renderLoadBookshelf(false);

        refresh();
    }


    /**
     * How a content package is opened, chosen in renderContent from the files it contains.
     */
    private enum FileType {
        EPUB,
        PDF,
        DAISY
    }

    /**
     * Everything the bookshelf screen must show; the controller calls only these methods and the
     * inherited announcement ones.
     */
    public interface UIHandler extends AnnouncementController.UIHandler {
        void renderOriginalMenu(@NonNull String title);

        void renderReader(Readable readable);

        void renderFeedback();

        void renderSelectionMenu(int items, List<MultipleSelectionOption> options);

        void renderContentList(List<Content> contentList, Layout layout);

        void renderContentUpdate(ListUpdate update, Layout layout);

        void renderLoadBookshelf(boolean loading);

        void renderMostRead();

        void renderSubscriptions();

        void renderRemoveDownloadConfirmation(Action action);

        void renderDownloadConfirmation(Content content, boolean wifiOnly, boolean showCellularDataWarning, Action action);

        void renderDownloadConfirmation(List<Content> content, boolean wifiOnly, boolean showCellularDataWarning, Action action);

        void renderReturnContentConfirmation(Action action);

        void renderCancelDownloadConfirmation(Action action);

        void renderCancelDownloadConfirmation(Content content, Action action);

        void renderProgress(LoadContentState loadContentState, Action action);

        void renderError(String message);

        void renderError(int resId);

        void renderEmpty();

        void renderReservations();

        void renderBottomNavigation(MenuConfig menuConfig, boolean hasNewspaper);

        void renderBottomNavigationSwitch(boolean isBook, boolean hasNewspaper);

        void renderWebViewAnnouncements();

        void renderBatteryOptimizationRequest();

        void renderSettings();

        void renderSortSettings();

        void renderBrowse();

        void renderWishList();

        void renderDetails();

        void renderSearch();

        void renderContentDiscovery();

        void renderAddServiceProvider();

        void renderAnalyticsPermissionRequest();

        void renderAnnouncement();

        void renderVolumeSelection(List<Volume> volumes, Callback<Volume> callback);
    }

    /**
     * Bottom navigation flags: search follows the server's SEARCH feature, content discovery
     * follows its BROWSE feature, and messages carries the announcement count.
     */
    public static class MenuConfig {
        public boolean showSearch;
        public boolean showContentDiscovery;
        public int messages;

        public MenuConfig(Config config, Server server, int messages) {
            showSearch = server.supports(Feature.SEARCH);
            showContentDiscovery = server.supports(Feature.BROWSE);
            this.messages = messages;
        }
    }

    /**
     * Bulk actions offered in selection mode, each added by renderSelectionMenu when at least one
     * selected item qualifies.
     */
    public enum MultipleSelectionOption {
        DOWNLOAD,
        REMOVE_DOWNLOAD,
        RETURN_CONTENT,
        CANCEL_DOWNLOAD
    }

    public class NoSessionException extends Exception {

    }
}
