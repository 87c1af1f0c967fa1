/*
 * Loads the user's wish list, fetches metadata for each item, and shows the list sorted by title
 * or author through the UIHandler. refresh requests the WISHES content when online.
 * requestWishlist then starts one metadata request per item and renders only after every one has
 * answered, whether it succeeded or failed. The controller registers as a NetworkManager observer
 * in init and unregisters in destroy, and each reconnect triggers a refresh. A shared loading flag
 * keeps a second load from starting while one runs, and stop clears it.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WishlistController extends RequestActionsController
        implements IWishlistController, NetworkManager.Observer {

    private final Map<SortType, Comparator<Content>> comparatorMap = new HashMap<>();
    private final UIHandler uiHandler;
    private boolean loading, isInitialized;

    public WishlistController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
        this.uiHandler = uiHandler;
        init();
    }

    @Override
    protected void stop() {
        super.stop();
        // Clears the flag and spinner after the base stop so that a halted load does not block the
        // next refresh.
        renderLoading(false);
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Balances the register call in init so the destroyed controller gets no more network
        // callbacks.
        networkManager.unregister(this);
    }

    /**
     * Each call redraws the list already held and the current spinner state, for example when the
     * screen is shown again. contentList must be non-null here. Only the first call starts a load.
     */
    public void initialize() {
        renderContent(contentList);
        uiHandler.renderLoading(loading);
        if (!isInitialized) {
            refresh();
            isInitialized = true;
        }
    }

    public void refresh() {
        if (loading) {
            return;
        }
        // Loading is set before the online check, so the offline branch has to clear it again
        // before showing the offline state.
        renderLoading(true);
        if (networkManager.online()) {
            requestWishlist();
        } else {
            renderLoading(false);
            uiHandler.renderOffline();
        }
    }

    public boolean processMenuOption(int menuItemId) {
        if (menuItemId == R.id.switch_layout) {
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
            // Records the new layout name with the analytics manager.
            AnalyticsManager.getInstance().log("layout change", layout.name(), "lydhor");
            renderContent(contentList);
            return true;
        } else if (menuItemId == R.id.sort_options) {
            SortType selectedSortType = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(), session.getServer().getDefaultSortType());
            uiHandler.renderSortSettings(selectedSortType, getSortTypes());
        }
        return false;
    }

    @Override
    public void details(Content content) {
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    public void setSelectedSortingMethod(SortType type) {
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.BOOKSHELF_SORT, type);
        renderContent(contentList);
    }

    /**
     * Called once from the constructor. Only title and author sorting are offered here.
     */
    private void init() {
        networkManager.register(this);
        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
    }

    private SortType[] getSortTypes() {
        SortType[] sortTypes = new SortType[comparatorMap.size()];
        int i = 0;
        for (SortType sortType : comparatorMap.keySet()) {
            sortTypes[i] = sortType;
            i++;
        }
        return sortTypes;
    }

    private void renderLoading(boolean show) {
        loading = show;
        uiHandler.renderLoading(loading);
    }

    private void requestWishlist() {
        // A null or empty reply clears contentList and shows the empty state straight away, with
        // no metadata requests.
        DisposableUtil.addToComposite(service.requestContent(session, ContentType.WISHES), getCompositeDisposable())
                .subscribe(items -> {
                            boolean emptyList = items == null || items.isEmpty();
                            if (emptyList) {
                                contentList = new ArrayList<>();
                                renderLoading(false);
                                uiHandler.renderEmptyList();
                            } else {
                                // Render once the metadata request of every item has finished
                                final AtomicInteger counter = new AtomicInteger(0);
                                contentList = Stream.of(items).map(Content::new).toList();
                                for (final Content content : contentList) {
                                    addDisposable(service.requestMetadata(session, content.getContentId()).subscribe((response, throwable) -> {
                                        // A failed metadata request leaves that item without
                                        // metadata but is still counted, so one failure cannot
                                        // stop the list from rendering.
                                        if (throwable == null) {
                                            content.setMetadata(response);
                                        }
                                        if (counter.incrementAndGet() == items.size()) {
                                            renderLoading(false);
                                            renderContent(contentList);
                                        }
                                    }));
                                }
                            }
                        },
                        (error) -> {
                            // The wish list request itself failed, so contentList keeps its
                            // previous value.
                            error.printStackTrace();
                            renderLoading(false);
                            uiHandler.renderError(R.string.wishlist_error_content_failed);
                        });
    }

    private void renderContent(List<Content> contentList) {
        if (contentList.isEmpty()) {
            uiHandler.renderEmptyList();
            return;
        }
        // The sort type is resolved as in the sort dialog, and contentList is sorted as a copy so
        // the loaded order is kept.
        SortType sortType = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(), session.getServer().getDefaultSortType());
        List<Content> sortedList = Stream.of(contentList).sorted(comparatorMap.get(sortType)).toList();
        uiHandler.render(sortedList, layout);
    }

    @Override
    public void onNetworkStateChange(NetworkManager.State state) {
        // Only a change to CONNECTED reloads, and refresh ignores it while a load is already
        // running.
        final boolean isOnline = state == NetworkManager.State.CONNECTED;
        if (isOnline) {
            refresh();
        }
    }

    /**
     * Callbacks the view implements. renderOffline is used when refresh finds no network, and
     * renderEmptyList is used when there is nothing to show.
     */
    public interface UIHandler extends RequestActionsController.UIHandler {
        void renderLoading(boolean loading);

        void render(List<Content> contentList, Layout layout);

        void renderDetails();

        void renderError(int message);

        void renderEmptyList();

        void renderOffline();

        void renderSortSettings(SortType selectedType, SortType[] sortTypes);
    }
}
