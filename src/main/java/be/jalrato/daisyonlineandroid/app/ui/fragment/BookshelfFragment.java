/*
 * Runs the bookshelf screen as the view side of BookshelfController: the fragment implements the
 * controller's UIHandler, so the controller decides what to show and calls back the render methods
 * here to draw lists, open dialogs, swap menus or launch other activities. User input from
 * pull-to-refresh, toolbar options and the bottom navigation bar is forwarded to the controller
 * through refresh and processMenuOption. A grid composition and a list composition are built once
 * the view exists, and the controller chooses between them by passing a Layout.
 * onCreateOptionsMenu stores the menu and its inflater before it calls controller.initialize, so
 * the menu-swapping render methods depend on that order. Dialog references are kept in fields so
 * onStop and onDestroyView can dismiss them all.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.BookshelfController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.AnnouncementActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.BrowseActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ContentDiscoveryActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EditionsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EpubReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MostReadActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ReservationsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SearchActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ServerSelectActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SettingsActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.WishlistActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.ContentFeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.announcement.base.AnnouncementFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookshelf_filter.BookShelfSortDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.webview.WebViewDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf.BookshelfGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf.BookshelfListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf.base.BookshelfAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

import com.annimon.stream.Stream;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class BookshelfFragment
        extends AnnouncementFragment<BookshelfController>
        implements BookshelfController.UIHandler {

    /**
     * Set when the options menu is created and looked up again in renderOriginalMenu, because
     * menu.clear discards the old item. It stays null until the menu exists, and renderContentList
     * allows for that.
     */
    private MenuItem switchLayoutMenuItem;
    /**
     * One adapter and layout manager pair per Layout. The map is filled in onViewCreated and
     * emptied in onDestroyView, so the pairs live only as long as the view.
     */
    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();
    /**
     * Each dialog field holds the most recent dialog of its kind so cleanupDialogs can dismiss it.
     * The three confirmation kinds share confirmationDialog, so a newer confirmation replaces the
     * reference to an older one.
     */
    private AlertDialog errorDialog;
    private AlertDialog progressDialog;
    private AlertDialog downloadConfirmation;
    private AlertDialog confirmationDialog;
    private AlertDialog sortDialog;
    private AlertDialog optionsDialog;
    private AlertDialog batteryOptimDialog;
    private AlertDialog analyticsDialog;
    /**
     * The menu and inflater are kept after onCreateOptionsMenu so the controller can later swap
     * between the normal menu and the selection menu.
     */
    private Menu menu;
    private MenuInflater menuInflater;
    /**
     * The action bar title saved when selection mode starts. renderOriginalMenu restores it and
     * resets it to null.
     */
    private String originalTitle;
    private TextView filterLabel;

    /**
     * These views are assigned in bindViews.
     */
    protected TextView noContentText;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected BottomNavigationView bottomNavigation;

    @Override
    public void renderBatteryOptimizationRequest() {
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // With no item animator, item changes pushed through renderContentUpdate redraw in place
        // without change animations.
        recyclerView.setItemAnimator(null);

        // The column count comes from an integer resource, so it can differ per resource
        // configuration without code changes.
        int columns = getResources().getInteger(R.integer.num_bookshelf_columns);
        // Both adapters get the controller, and both compositions are built up front, so switching
        // layout only means picking the other map entry.
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new BookshelfGridAdapter(controller), new GridLayoutManager(getContext(), columns)));
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new BookshelfListAdapter(controller), new LinearLayoutManager(getContext())));


        // A swipe only asks the controller to reload; the spinner is then started and stopped by
        // renderLoadBookshelf.
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_bookshelf, menu);

        menuInflater = inflater;
        this.menu = menu;

        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

        // Called after menu, menuInflater and switchLayoutMenuItem are stored, so render calls
        // that the controller makes during initialization find the menu in place.
        controller.initialize();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Dismisses open dialogs when the fragment stops being visible, so none is left attached
        // to a window that is going away.
        cleanupDialogs();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        cleanupDialogs();
        // The compositions hold adapters and layout managers tied to the old RecyclerView; they
        // are rebuilt in the next onViewCreated.
        layoutCompositions.clear();
    }

    /**
     * Every dialog field is passed to Dialogs.dismiss and then set to null. The nulling matters
     * for renderProgress, which creates a new progress dialog only when the field is null;
     * otherwise it would update a dismissed dialog.
     */
    private void cleanupDialogs() {

        Dialogs.dismiss(errorDialog,
                progressDialog,
                optionsDialog,
                confirmationDialog,
                downloadConfirmation,
                sortDialog,
                analyticsDialog,
                batteryOptimDialog);

        errorDialog = null;
        progressDialog = null;
        optionsDialog = null;
        confirmationDialog = null;
        downloadConfirmation = null;
        sortDialog = null;
        analyticsDialog = null;
        batteryOptimDialog = null;
    }

    /**
     * Applied to both adapters so the setting holds whichever layout is shown or switched to next.
     */
    private void setAllowSelectionMode(boolean allow) {

        for(LayoutComposition<Content> composition : layoutCompositions.values()) {
            ((BookshelfAdapter) composition.getAdapter()).setAllowSelectionMode(allow);
        }
    }

    @Override
    protected BookshelfController createController() {

        return new BookshelfController(this, getContext());
    }

    @Override
    protected void bindViews(View view) {

        recyclerView = view.findViewById(R.id.recyclerview_bookshelf);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        noContentText = view.findViewById(R.id.textview_no_content);

        bottomNavigation = view.findViewById(R.id.bottom_navigation);
        // Bottom navigation choices go through the same controller entry point as toolbar options;
        // returning true lets the bar treat the item as selected.
        bottomNavigation.setOnItemSelectedListener(item -> {

            controller.processMenuOption(item.getItemId());

            return true;
        });
    }
    @Override
    protected boolean getHasOptionsMenu() {

        return true;
    }



    @Override
    protected int getLayoutResource() {

        return R.layout.fragment_bookshelf;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller handles the item first, and only when it returns false does the default
        // fragment handling run.
        return controller.processMenuOption(item.getItemId() ) || super.onOptionsItemSelected(item);
    }

    @Override
    public void renderLoadBookshelf(boolean loading) {

        // Guards against calls made before bindViews or after the view is torn down.
        if(swipeRefreshLayout == null) return;

        if(loading) {
            // The progress label is announced to accessibility services only when loading starts,
            // not when it ends.
            swipeRefreshLayout.announceForAccessibility(getString(R.string.label_bookshelf_progress));
        }

        swipeRefreshLayout.setRefreshing(loading);
        // Item selection is disabled while a load is running and enabled again when it finishes.
        setAllowSelectionMode(!loading);
    }

    /**
     * Maps each load state to a message and shows it in a single progress dialog. For example,
     * REQUESTING_RESOURCES creates and shows the dialog, and a later DOWNLOADING_RESOURCES only
     * replaces its message. NONE dismisses the dialog and returns early.
     */
    @Override
    public void renderProgress(BookshelfController.LoadContentState state,
                               Action cancelAction ) {

        int title = R.string.label_opening_book;
        int message = 0;

        switch(state) {
            case REQUESTING_RESOURCES: {
                message = R.string.label_request_resources;
                break;
            }
            case DOWNLOADING_RESOURCES: {
                message = R.string.label_download_resources;
                break;
            }
            case SYNCING_BOOKMARKS: {
                message = R.string.label_sync_bookmarks;
                break;
            }
            case NONE: {
                if(progressDialog != null) {
                    Dialogs.dismiss(progressDialog);
                    progressDialog = null;
                }
                return;
            }
        }




        String text = getString(message) ;

        if(progressDialog == null) {
            // The cancel handler runs the controller's cancel action and then drops the dialog, so
            // the next progress state opens a fresh one.
            progressDialog = Dialogs.progress(getContext(), title, text, () -> {
                cancelAction.perform();
                Dialogs.dismiss(progressDialog);
                progressDialog = null;
            });

            progressDialog.show();
        } else {
            progressDialog.setMessage(text);
        }
    }

    @Override
    public void renderError(String errorMessage) {

        // A null or empty message falls back to the error_no_resources string through the
        // resource-id overload.
        if(!TextUtils.isEmpty(errorMessage)) {
            errorDialog = Dialogs.error(getContext(), errorMessage);
            errorDialog.show();
        } else {
            renderError(R.string.error_no_resources);
        }
    }

    @Override
    public void renderError(int errorMessage) {
        // A resource id of 0 means no message, so no dialog is shown.
        if(errorMessage != 0) {
            errorDialog = Dialogs.error(getContext(), errorMessage);
            errorDialog.show();
        }
    }


    @Override
    public void renderContentList(List<Content> content,
                                  Layout layout ) {

        // Skips rendering when the fragment is not attached, since getString and the views need an
        // attached fragment.
        if(!isAdded()) return;

        // When the menu item exists, its icon and spoken description follow the layout being
        // shown.
        Optional.ofNullable(switchLayoutMenuItem)
                .ifPresent((item) -> {
                    item.setIcon(layout.icon);
                    MenuItemCompat.setContentDescription(item, getString(layout.description));
                });


        LayoutComposition<Content> composition = layoutCompositions.get(layout);
        // The chosen composition puts its adapter and layout manager on the shared RecyclerView
        // with the new content; the list is then shown and the empty text hidden.
        composition.apply(recyclerView, content);

        recyclerView.setVisibility(View.VISIBLE);
        noContentText.setVisibility(View.GONE);
    }



    @Override
    public void renderContentUpdate(ListUpdate listUpdate,
                                    Layout layout ) {

        // Unlike renderContentList, this does not rebind the RecyclerView; it only passes the
        // change to the composition for the given layout.
        LayoutComposition<Content> composition = layoutCompositions.get(layout);
        composition.notifyItemUpdate(listUpdate);
    }

    @Override
    public void renderVolumeSelection(List<Volume> volumes,
                                      Callback<Volume> callback) {

        // Titles are built in the same order as volumes, so the checked list position below
        // indexes straight back into the volumes list.
        CharSequence[] volumeTitles = Stream.of(volumes)
                .map(Volume::getTitle)
                .toArray(CharSequence[]::new);

        optionsDialog = Dialogs.options(getContext(), R.string.label_volumes, volumeTitles, () -> {
            int position = optionsDialog.getListView().getCheckedItemPosition();
            callback.invoke(volumes.get(position));
        });

        optionsDialog.show();
    }

    @Override
    public void renderReader(be.jalrato.daisyonlineandroid.app.core.model.readable.Readable readable) {

        // Both EPUB readable kinds open the EPUB reader and DaisyReadable opens the DAISY reader;
        // any other readable type launches nothing.
        if(readable instanceof EpubReadable || readable instanceof EpubStreamReadable) {
            launch(EpubReaderActivity.class);
        } else if(readable instanceof DaisyReadable) {
            launch(DaisyReaderActivity.class);
        }
    }

    @Override
    public void renderDetails() {

        launch(DetailActivity.class);
    }

    @Override
    public void renderReturnContentConfirmation(Action positiveAction) {
        // The return, remove and cancel-download confirmations all reuse confirmationDialog and
        // differ only in title and text.
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_return_dialog, R.string.return_content_text, () -> {
            positiveAction.perform();
        });
        confirmationDialog.show();
    }

    @Override
    public void renderRemoveDownloadConfirmation(Action positiveAction) {
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_remove_dialog, R.string.remove_content_text, () -> {
            positiveAction.perform();
        });
        confirmationDialog.show();
    }

    @Override
    public void renderCancelDownloadConfirmation(Content content, Action positiveAction) {

        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_cancel_download_dialog, R.string.cancel_download_text, () -> {
            positiveAction.perform();
        });
        confirmationDialog.show();
    }

    @Override
    public void renderCancelDownloadConfirmation(Action positiveAction) {

        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_cancel_download_dialog, R.string.cancel_download_text, () -> {
            positiveAction.perform();
        });
        confirmationDialog.show();
    }

    /**
     * Builds a confirmation for a batch download with the item count in its message and an empty
     * title. If mobile data is allowed and wifiOnly is set, the dialog is replaced by a plain
     * message dialog without the confirm action. If mobile data is not allowed and wifiOnly is
     * set, the mobile data notice is put above the count message, separated by a blank line. In
     * every other case the plain count confirmation is shown.
     */
    @Override
    public void renderDownloadConfirmation(List<Content> contentList,
                                           boolean isMobileDataAllowed,
                                           boolean wifiOnly,
                                           Action positiveAction) {

        String baseMsg = getString(R.string.download_multi_content_text, String.valueOf(contentList.size()));

        downloadConfirmation = Dialogs.confirmation(getContext(), "", baseMsg, () -> {
            positiveAction.perform();
        });

        if(isMobileDataAllowed) {
            if(wifiOnly) {
                String text = getString(R.string.mobile_data_wifi_only_text);
                downloadConfirmation = Dialogs.message(getContext(), "", text);
            }
        } else {

            if(wifiOnly) {
                String text = getString(R.string.mobile_data_text) + "\n\n" + baseMsg;
                downloadConfirmation.setMessage(text);
            }
        }

        downloadConfirmation.show();
    }


    /**
     * Same three outcomes as the list version, but the title is the content's title and the
     * message may include a size. Sizes of 1024 bytes or more are shown formatted by
     * Formatter.formatFileSize; a size of 512, for example, gets the text without a size.
     */
    @Override
    public void renderDownloadConfirmation(Content content,
                                           boolean isMobileDataAllowed,
                                           boolean wifiOnly,
                                           Action positiveAction) {

        String baseMsg;


        if(content.getSize() >= 1024L) {
            baseMsg = getString(R.string.download_content_text, Formatter.formatFileSize(getContext(), content.getSize()));
        } else {
            baseMsg = getString(R.string.download_content_text_no_size);
        }


        downloadConfirmation = Dialogs.confirmation(getContext(), content.getTitle(), baseMsg, () -> {
            positiveAction.perform();
        });

        if(isMobileDataAllowed) {
            if(wifiOnly) {
                String text = getString(R.string.mobile_data_wifi_only_text);
                downloadConfirmation = Dialogs.message(getContext(), content.getTitle(), text);
            }
        } else {

            if(wifiOnly) {
                String text = getString(R.string.mobile_data_text) + "\n\n" + baseMsg;
                downloadConfirmation.setMessage(text);
            }
        }

        downloadConfirmation.show();
    }

    @Override
    public void renderEmpty() {

        recyclerView.setVisibility(View.GONE);
        noContentText.setVisibility(View.VISIBLE);
        // Focus is moved to the empty-state text so accessibility users land on it; the focus work
        // is tied to compositeDisposable.
        ViewUtils.focus(noContentText, compositeDisposable);
    }

    @Override
    public void renderSortSettings() {

        // The sort dialog, feedback screen and web view announcements open only when the host is a
        // BaseActivity; with any other host nothing happens.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).show(BookShelfSortDialogFragment.class);
        }
    }

    @Override
    public void renderFeedback() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).launch(ContentFeedBackActivity.class);
        }
    }

    @Override
    public void renderAnalyticsPermissionRequest() {
        // Either answer is reported to the controller: the positive button sets analytics to true
        // and the negative button sets it to false.
        analyticsDialog = Dialogs.confirmation(getActivity(),
                getString(R.string.allow_analytics_title),
                getString(R.string.allow_analytics_message),
                () -> controller.setAllowAnalytics(true),
                () -> controller.setAllowAnalytics(false));
        analyticsDialog.show();
    }

    /**
     * Swaps in the selection menu and shows only the batch actions listed in options; items not
     * listed keep the visibility given by the menu resource. On a MainActivity host with an action
     * bar and a drawer toggle, the title becomes the count, for example "3" for three items, and
     * the drawer icon becomes an up arrow. Tapping that arrow asks the controller to restore the
     * original menu. This relies on menu and menuInflater having been set in onCreateOptionsMenu.
     */
    @Override
    public void renderSelectionMenu(int selectedCount, List<BookshelfController.MultipleSelectionOption> options) {

        menu.clear();
        menuInflater.inflate(R.menu.menu_bookshelf_selection, menu);

        if(options.contains(BookshelfController.MultipleSelectionOption.DOWNLOAD)) {
            menu.findItem(R.id.downloadBook).setVisible(true);
        }
        if(options.contains(BookshelfController.MultipleSelectionOption.REMOVE_DOWNLOAD)) {
            menu.findItem(R.id.removeDownload).setVisible(true);
        }
        if(options.contains(BookshelfController.MultipleSelectionOption.RETURN_CONTENT)) {
            menu.findItem(R.id.returnBook).setVisible(true);
        }
        if(options.contains(BookshelfController.MultipleSelectionOption.CANCEL_DOWNLOAD)) {
            menu.findItem(R.id.cancelDownload).setVisible(true);
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {

            MainActivity mainActivity = (MainActivity) activity;
            ActionBar actionBar = mainActivity.getSupportActionBar();
            ActionBarDrawerToggle toggle = mainActivity.getToggle();


            if (actionBar != null && toggle != null) {
                // The title is saved only when nothing is saved yet, so repeated calls as the
                // count changes keep the real title instead of an earlier count.
                if (TextUtils.isEmpty(originalTitle)) {
                    originalTitle = (String) actionBar.getTitle();
                }
                actionBar.setTitle(String.valueOf(selectedCount));
                toggle.setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                toggle.setToolbarNavigationClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        controller.showOriginalMenu();
                    }
                });
            }
        }
    }

    /**
     * Undoes renderSelectionMenu: it inflates the normal menu again, restores the drawer toggle,
     * and clears selections in both adapters. The saved title wins over the parameter and is reset
     * afterwards; the parameter is used only when nothing was saved.
     */
    @Override
    public void renderOriginalMenu(String originalTitle) {

        if(menu != null) {
            menu.clear();
            menuInflater.inflate(R.menu.menu_bookshelf, menu);
            // menu.clear dropped the old item, so the layout switch item must be looked up again
            // for renderContentList.
            this.switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

            FragmentActivity activity = getActivity();

            if(activity != null) {

                if (activity instanceof MainActivity) {

                    MainActivity mainActivity = (MainActivity) activity;
                    ActionBar actionBar = mainActivity.getSupportActionBar();
                    ActionBarDrawerToggle toggle = mainActivity.getToggle();


                    if (actionBar != null && toggle != null) {
                        actionBar.setDisplayHomeAsUpEnabled(false);
                        toggle.setDrawerIndicatorEnabled(true);
                        toggle.setToolbarNavigationClickListener(null);

                        if (!TextUtils.isEmpty(this.originalTitle)) {
                            actionBar.setTitle(this.originalTitle);
                            this.originalTitle = null;
                        } else {
                            actionBar.setTitle(originalTitle);
                        }
                    }
                }

                for (LayoutComposition<Content> composition : layoutCompositions.values()) {
                    ((BookshelfAdapter) composition.getAdapter()).clearSelections();
                }
            }
        }
    }

    @Override
    public void renderBottomNavigation(BookshelfController.MenuConfig menuConfig,
                                       boolean allowNewsPapers) {


        // A bar with no visible items is hidden and nothing else is configured.
        if(!bottomNavigation.getMenu().hasVisibleItems()) {
            bottomNavigation.setVisibility(View.GONE);
            return;
        }

        // Clears the selected state on the bar's child views.
        for (int i = 0; i < bottomNavigation.getChildCount(); i++) {
            bottomNavigation.getChildAt(i).setSelected(false);
        }

        MenuItem newsPapersMenuItem = bottomNavigation.getMenu().findItem(R.id.nav_item_news_papers);
        if(newsPapersMenuItem != null) {
            newsPapersMenuItem.setVisible(allowNewsPapers);
        }

        bottomNavigation.setVisibility(View.VISIBLE);
        MenuItem searchItem = bottomNavigation.getMenu().findItem(R.id.nav_item_search);

        // Search and content discovery follow the menu config. An item is shown again only when it
        // is currently hidden, and items missing from the menu are skipped.
        if(searchItem != null && !menuConfig.showSearch) {
            searchItem.setVisible(false);
        } else if(searchItem != null && !searchItem.isVisible()) {
            searchItem.setVisible(true);
        }

        MenuItem contentDiscoveryItem = bottomNavigation.getMenu().findItem(R.id.nav_item_content_discovery);

        if(contentDiscoveryItem != null && !menuConfig.showContentDiscovery) {
            contentDiscoveryItem.setVisible(false);
        } else if(contentDiscoveryItem != null && !contentDiscoveryItem.isVisible()) {
            contentDiscoveryItem.setVisible(true);
        }

        if(bottomNavigation.getMenu().findItem(R.id.nav_item_announcements) != null) {
            // A positive message count shows a numbered badge on announcements, for example 3
            // shows "3"; zero or fewer removes the badge.
            if(menuConfig.messages > 0) {
                bottomNavigation.getOrCreateBadge(R.id.nav_item_announcements).setNumber(menuConfig.messages);
            } else {
                bottomNavigation.removeBadge(R.id.nav_item_announcements);
            }
        }

    }

    @Override
    public void renderSearch() {

        // This and the following render methods each start a single activity through launch.
        launch(SearchActivity.class);
    }

    @Override
    public void renderContentDiscovery() {

        launch(ContentDiscoveryActivity.class);
    }

    @Override
    public void renderAddServiceProvider() {

        launch(ServerSelectActivity.class);
    }

    @Override
    public void renderAnnouncement() {
        launch(AnnouncementActivity.class);
    }

    @Override
    public void renderSubscriptions() {

        launch(EditionsActivity.class);
    }

    @Override
    public void renderMostRead() {

        launch(MostReadActivity.class);
    }

    @Override
    public void renderBrowse() {
        launch(BrowseActivity.class);
    }

    @Override
    public void renderSettings() {
        launch(SettingsActivity.class);
    }

    @Override
    public void renderWishList() {
        launch(WishlistActivity.class);
    }

    @Override
    public void renderReservations() {
        launch(ReservationsActivity.class);
    }

    /**
     * Search and content discovery both follow searchVisible, and newspapers follow
     * showNewsPapers. Unlike renderBottomNavigation, this does not change the bar's visibility or
     * the announcements badge.
     */
    @Override
    public void renderBottomNavigationSwitch(boolean searchVisible,
                                             boolean showNewsPapers) {

        MenuItem newsPapersMenuItem = bottomNavigation.getMenu().findItem(R.id.nav_item_news_papers);
        if(newsPapersMenuItem != null) {
            newsPapersMenuItem.setVisible(showNewsPapers);
        }

        MenuItem searchItem = bottomNavigation.getMenu().findItem(R.id.nav_item_search);

        if(searchItem != null) {
            searchItem.setVisible(searchVisible);
        }

        MenuItem contentDiscoveryItem = bottomNavigation.getMenu().findItem(R.id.nav_item_content_discovery);

        if(contentDiscoveryItem != null) {
            contentDiscoveryItem.setVisible(searchVisible);
        }
    }

    @Override
    public void renderWebViewAnnouncements() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).show(WebViewDialogFragment.class);
        }
    }

}
