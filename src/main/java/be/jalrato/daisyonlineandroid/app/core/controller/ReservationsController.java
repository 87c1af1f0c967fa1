/*
 * Loads the user's reservations from the server, fetches metadata for each item, and renders them
 * sorted by title or author in the chosen layout. initialize redraws the current state on every
 * call but requests data only on the first call. refresh also runs when the network reconnects,
 * and the loading flag skips it while a load is in progress. Menu handlers change layout and sort
 * order and store them in system and user settings; every redraw reads the sort type back before
 * sorting. Network observation starts in the constructor and ends in destroy.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IReservationsController;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentMetadataResponse;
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

public class ReservationsController extends RequestActionsController implements IReservationsController, NetworkManager.Observer {
    private final UIHandler uiHandler;

    private boolean isInitialized;
    private boolean loading;

    /**
     * Holds the two supported sort orders; its keys are the choices offered to the user.
     */
    private final Map<SortType, Comparator<Content>> comparatorMap = new HashMap<>();

    public ReservationsController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);

        this.uiHandler = uiHandler;
        init();
    }

    @Override
    protected void destroy() {
        super.destroy();

        // Pairs with the register call in init, so a destroyed controller gets no more network
        // callbacks.
        networkManager.unregister(this);
    }

    public void initialize() {
        // Redrawing the current list and loading state on each call restores the view after it is
        // rebuilt.
        render(contentList);
        uiHandler.renderLoading(loading);

        if (!isInitialized) {
            refresh();

            isInitialized = true;
        }
    }

    public void refresh() {
        // Skipped while loading, so a reconnect during a request does not start another one.
        if (!loading) {
            renderLoading(true);

            if (networkManager.online())
                requestReservationList();
            else {
                renderLoading(false);
                uiHandler.renderOffline();
            }
        }
    }

    public boolean processMenuOption(final int id) {
        if (id == R.id.switch_layout) {
            // Steps to the next layout, stores it as the bookshelf layout and re-renders in it.
            layout = layout.rotate();

            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);

            AnalyticsManager.getInstance().log("layout change", layout.name(), "lydhor");

            render(contentList);

            return true;
        }
        else if (id == R.id.sort_options) {
            // The current sort type comes from the user's settings, with the server's default as
            // fallback; this branch opens the sort dialog and returns false.
            SortType sortType = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(), session.getServer().getDefaultSortType());
            uiHandler.renderSortSettings(sortType, getSortTypes());

            return false;
        }

        return false;
    }

    @Override
    public void details(Content content) {
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    public void setSelectedSortingMethod(SortType sortType) {
        // Stored in the user's settings, which render reads back when choosing the comparator.
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.BOOKSHELF_SORT, sortType);
        render(contentList);
    }

    private void init() {
        networkManager.register(this);

        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
    }

    private SortType[] getSortTypes() {
        // The array is sized to the map, one entry per supported sort type, in the HashMap's
        // iteration order.
        SortType[] types = new SortType[comparatorMap.size()];

        int i = 0;
        for (SortType type : comparatorMap.keySet()) {
            types[i] = type;
            i++;
        }

        return types;
    }

    private void renderLoading(boolean isLoading) {
        this.loading = isLoading;
        uiHandler.renderLoading(isLoading);
    }

    private void requestReservationList() {
        DisposableUtil.addToComposite(service.requestContent(session, ContentType.RESERVATIONS), getCompositeDisposable()).subscribe(
            list -> {
                if (list != null && !list.isEmpty()) {
                    // Counts finished metadata calls, failed ones included, so the list is drawn
                    // once after the last reply. E.g. with three items, the third callback to
                    // finish, in whatever order, renders.
                    final AtomicInteger loadedCount = new AtomicInteger(0);
                    // The list is replaced before metadata arrives, so a redraw in between shows
                    // items without metadata.
                    contentList = Stream.of(list)
                            .map(Content::new)
                            .toList();

                    for (Content content : contentList) {
                        addDisposable(service.requestMetadata(session, content.getContentId()).subscribe(
                            (ContentMetadataResponse.Body response, Throwable error) -> {
                                // A failed metadata call leaves that item without metadata but
                                // still counts toward completion.
                                if (error == null)
                                    content.setMetadata(response);

                                if (loadedCount.incrementAndGet() == list.size()) {
                                    renderLoading(false);

                                    render(contentList);
                                }
                            })
                        );
                    }
                } else {
                    // A null or empty reply clears the list and shows the empty state.
                    contentList = new ArrayList<>();
                    renderLoading(false);
                    uiHandler.renderEmptyList();
                }
            },
            error -> {
                error.printStackTrace();

                renderLoading(false);
                // A failed list request ends loading and shows the reservations error message.
                uiHandler.renderError(R.string.reservations_error_content_failed);
            }
        );
    }

    private void render(List<Content> list) {
        // Sorts with the comparator for the resolved sort type and passes the UI a new sorted list
        // with the current layout.
        SortType sortType = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(), session.getServer().getDefaultSortType());
        uiHandler.render(Stream.of(list)
                .sorted(comparatorMap.get(sortType))
                .toList(), layout);
    }

    @Override
    public void onNetworkStateChange(NetworkManager.State state) {
        // Only a change to CONNECTED triggers a refresh; other states are ignored.
        if (state == NetworkManager.State.CONNECTED)
            refresh();
    }

    public interface UIHandler extends RequestActionsController.UIHandler {
        void render(List<Content> list, Layout layout);

        void renderDetails();

        void renderError(int messageId);

        void renderLoading(boolean isLoading);

        void renderEmptyList();

        void renderSortSettings(SortType selected, SortType[] sortTypes);

        void renderOffline();
    }
}
