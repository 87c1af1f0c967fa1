/*
 * Loads and shows the most-read list for the current session's server. initialize() renders the
 * list already held and runs the first refresh once; refresh fetches the list when online and
 * shows the offline state otherwise. Each item's metadata is then requested on its own and
 * rendered as an update when it arrives. Sorting uses a title or author comparator chosen from the
 * user's setting, with the server default as fallback. The controller observes network changes
 * from init until destroy, and refreshes on reconnect.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IMostReadController;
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

public class MostReadController extends RequestActionsController implements IMostReadController, NetworkManager.Observer {

  private final UIHandler uiHandler;
  /**
   * Its keys are the only sort types offered in the sort settings.
   */
  private final Map<SortType, Comparator<Content>> comparatorMap = new HashMap<>();
  /**
   * Guards refresh, so calls made while a request is in flight are ignored.
   */
  private boolean loading;
  private boolean isInitialized;

  public MostReadController(final Context context, final UIHandler uiHandler) {
    super(context, uiHandler);
    this.uiHandler = uiHandler;
    init();
  }

  @Override
  protected void destroy() {
    super.destroy();
    networkManager.unregister(this);
  }

  @Override
  protected void stop() {
    super.stop();
    // Clearing loading here lets a later refresh start again after a stop.
    renderLoading(false);
  }

  public void initialize() {
    // contentList must be non-null, because renderContentList calls isEmpty on it.
    renderContentList(contentList);
    uiHandler.renderLoading(loading);
    // The fetch runs only on the first initialize(); later calls re-render the held list without a
    // new request.
    if (!isInitialized) {
      refresh();
      isInitialized = true;
    }
  }

  public void refresh() {
    if (!loading) {
      renderLoading(true);
      if (networkManager.online()) {
        requestMostRead();
      } else {
        renderLoading(false);
        uiHandler.renderOffline();
      }
    }
  }

  public void setSelectedSortingMethod(SortType sortType) {
    // The choice is saved in the user's settings, and the held list is sorted again without a new
    // fetch.
    SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.BOOKSHELF_SORT, sortType);
    renderContentList(contentList);
  }

  public boolean processMenuOption(int option) {
    if (option == R.id.switch_layout) {
      // Rotates to the next layout and saves it system-wide.
      layout = layout.rotate();
      SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
      AnalyticsManager.getInstance().log("layout change", layout.name(), "earshot");
      uiHandler.render(contentList, layout);
      return true;
    } else if (option == R.id.sort_options) {
      // Only shows the sort settings; only the layout switch returns true.
      SortType currentSort = Comparators.getSortType(
          comparatorMap,
          SessionManager.getInstance().getCurrent().getUser().getSettings(),
          session.getServer().getDefaultSortType()
      );
      uiHandler.renderSortSettings(currentSort, getSortTypes());
    }
    return false;
  }

  @Override
  public void details(Content content) {
    Cache.put(Key.DETAIL_CONTENT, content);
    uiHandler.renderDetails();
  }

  private void init() {
    networkManager.register(this);
    comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
    comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
  }

  private void renderContentList(List<Content> list) {
    // An empty list shows the empty view and skips the sort lookup.
    if (list.isEmpty()) {
      uiHandler.renderEmptyList();
      return;
    }
    SortType currentSort = Comparators.getSortType(
        comparatorMap,
        SessionManager.getInstance().getCurrent().getUser().getSettings(),
        session.getServer().getDefaultSortType()
    );
    // Sorts a copy of the list with the comparator for the current sort type.
    uiHandler.render(Stream.of(list).sorted(comparatorMap.get(currentSort)).toList(), layout);
  }

  private SortType[] getSortTypes() {
    // The array follows HashMap key order, not the order the comparators were added.
    SortType[] sortTypes = new SortType[comparatorMap.size()];
    int i = 0;
    for (SortType sortType: comparatorMap.keySet()) {
      sortTypes[i++] = sortType;
    }
    return sortTypes;
  }

  private void renderLoading(final boolean show) {
    loading = show;
    uiHandler.renderLoading(show);
  }

  private void requestMostRead() {
    DisposableUtil.addToComposite(service.requestContent(session, ContentType.MOSTREAD), getCompositeDisposable())
            .subscribe((list) -> {
              // A null or empty result both reset contentList to empty and show the empty view.
              if (list != null && !list.isEmpty()) {
                renderLoading(false);
                contentList = Stream.of(list).map(Content::new).toList();
                renderContentList(contentList);
                for (Content content : contentList) {
                  // One metadata request is sent per item, each kept in the composite disposable.
                  requestMetadata(content);
                }
              } else {
                renderLoading(false);
                contentList = new ArrayList<>();
                uiHandler.renderEmptyList();
              }

            }, (throwable) -> {
              throwable.printStackTrace();
              renderLoading(false);
              uiHandler.renderError(R.string.mostread_error_content_failed);
            });
  }

  private void requestMetadata(Content content) {
    DisposableUtil.addToComposite(service.requestMetadata(session, content.getContentId()), getCompositeDisposable())
            .subscribe((metadata) -> {
              content.setMetadata(metadata);
              renderContentUpdate(content);
            }, (throwable) -> {

            });
  }

  @Override
  public void onNetworkStateChange(NetworkManager.State state) {
    // Only CONNECTED triggers a refresh, and refresh itself does nothing while a load is running.
    if (state == NetworkManager.State.CONNECTED) {
      refresh();
    }
  }

  public interface UIHandler extends RequestActionsController.UIHandler {
    void renderLoading(boolean show);

    void render(List<Content> list, Layout layout);

    void renderEmptyList();

    void renderError(int resource);

    void renderOffline();

    void renderDetails();

    void renderSortSettings(SortType sortType, SortType[] list);
  }
}
