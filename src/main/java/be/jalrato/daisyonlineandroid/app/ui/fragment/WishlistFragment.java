/*
 * Shows the wishlist in one RecyclerView that can switch between a grid and a list, driven by
 * WishlistController through the UIHandler callbacks. onViewCreated builds one LayoutComposition
 * per Layout, and render or renderContentUpdate choose among them by the layout the controller
 * passes in. The controller is initialized in onCreateOptionsMenu, after switchLayoutMenuItem has
 * been found, because render sets that item's icon. Swipe-to-refresh and menu selections go to the
 * controller. Dialogs opened by the render callbacks are kept in fields so that onStop and
 * onDestroyView can dismiss them.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.WishlistController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.WishlistDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist.WishlistGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist.WishlistListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.SingleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment shows the content of the user's wishlist in a grid or list layout.
 */
public class WishlistFragment extends BaseFragment<WishlistController> implements WishlistController.UIHandler {

    private static final String TAG = "WishlistFragment";

    /* ComponentsUI */


    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView statusTextView;

    /**
     * Null until onCreateOptionsMenu runs; render updates its icon and content description to
     * match the layout being shown.
     */
    private MenuItem switchLayoutMenuItem;

    /* Dialogs */

    private AlertDialog errorDialog, pendingDialog, infoDialog, sortDialog;

    /* Settings */

    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();

    /* ==========
     * LIFECYCLE CALLBACKS
     * ========== */

    /**
     * Creates the components for this view.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // A null animator turns off the default change animations, so items updated through
        // renderContentUpdate are redrawn in place.
        recyclerView.setItemAnimator(null);

        // Set grid properties
        int columns = getResources().getInteger(R.integer.num_bookshelf_columns);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration. Both compositions are rebuilt on every view creation, and onDestroyView
        // clears the map.
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new WishlistGridAdapter(controller), new GridLayoutManager(getContext(), columns)));

        // Set list properties
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new WishlistListAdapter(controller), new LinearLayoutManager(getContext())));

        // Configure swipe refresh
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));

    }

    /**
     * Creates the switch layout menu item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_wishlist, menu);
        // This item must be found before controller.initialize() below, because the controller's
        // callbacks reach render, which dereferences it.
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

        // Initialize the controller
        controller.initialize();
    }

    /**
     * Dismisses any open dialogs when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        Dialogs.dismiss(errorDialog, pendingDialog, infoDialog, sortDialog);
        // Clearing the fields stops the fragment from keeping dialogs of a stopped screen, and a
        // later dismiss call sees no stale dialogs.
        sortDialog = infoDialog = pendingDialog = errorDialog = null;
    }

    /**
     * Called when the view is destroyed and all UI components are cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, render and renderContentUpdate find no composition until onViewCreated fills
        // the map again.
        layoutCompositions.clear();
        Dialogs.dismiss(errorDialog, pendingDialog, infoDialog, sortDialog);
        sortDialog = infoDialog = pendingDialog = errorDialog = null;
    }

    /**
     * Propagates the options menu action to the controller.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller handles the item first; only when it returns false does the base
        // implementation get it.
        return controller.processMenuOption(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    protected WishlistController createController() {
        // The fragment passes itself as the UIHandler, so every render callback below comes from
        // this controller.
        return new WishlistController(getContext(), this);
    }

    /* ================
     * INITIALIZATION AND CONFIGURATION
     * ================ */

    @Override
    protected void bindViews(View v) {
        recyclerView = v.findViewById(R.id.recyclerview_wishlist);
        swipeRefreshLayout = v.findViewById(R.id.swipe_container);
        statusTextView = v.findViewById(R.id.wishlist_status_textview);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_wishlist;
    }

    /**
     * The status text and the list are never visible together; this method and showContentList
     * swap them.
     */
    private void showStatusMessage(@StringRes int messageResId) {
        recyclerView.setVisibility(View.GONE);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(messageResId);
    }

    private void showContentList() {
        recyclerView.setVisibility(View.VISIBLE);
        statusTextView.setVisibility(View.GONE);
    }

    /* ==================
     * LIST RENDERING
     * ===================== */

    @Override
    public void renderLoading(boolean loading) {
        // swipeRefreshLayout is only set in bindViews, so a call made before that is ignored.
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(loading);
        }
    }

    @Override
    public void render(List<Content> list, Layout layout) {

        // A null list leaves the current content and visibility as they are.
        if (list == null) return;

        // Assure the list is being shown and the status text isn't
        showContentList();

        switchLayoutMenuItem.setIcon(layout.icon);
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));

        // For example, Layout.GRID selects the WishlistGridAdapter with a GridLayoutManager of
        // num_bookshelf_columns columns.
        layoutCompositions.get(layout).apply(recyclerView, list);


    }

    @Override
    public void renderOffline() {
        showStatusMessage(R.string.wishlist_error_content_failed);
    }

    @Override
    public void renderError(@StringRes int message) {
        showStatusMessage(message);
    }

    @Override
    public void renderEmptyList() {
        showStatusMessage(R.string.wishlist_error_content_empty);
    }

    @Override
    public void renderDetails() {
        launch(WishlistDetailActivity.class);
    }

    @Override
    public void renderInfo(String message) {
        // The dialog has no title, only the message.
        infoDialog = Dialogs.message(getContext(), null, message);
        infoDialog.show();
    }

    @Override
    public void renderPending(String text, boolean show, Action onCancelled) {
        if (show) {
            // The caller's text is wrapped in the performing_action_subtext format string before
            // it is shown.
            text = getString(R.string.performing_action_subtext, text);
            // Each call opens a new dialog and overwrites the field, so the hide branch dismisses
            // only the most recently shown one.
            pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, text);
            pendingDialog.show();
        } else {
            Dialogs.dismiss(pendingDialog);
        }
    }

    @Override
    public void renderActionRequestError(@StringRes int error) {
        // Zero means no error, since 0 is never a valid resource id.
        if (error != 0) {
            // Showing error dialog
            errorDialog = Dialogs.error(getContext(), error);
            errorDialog.show();
        }
    }

    @Override
    public void renderContentUpdate(ListUpdate update, Layout layout) {
        // Only the changed items of the composition for the given layout are notified, not the
        // whole list.
        layoutCompositions.get(layout).notifyItemUpdate(update);
    }


    @Override
    public void renderSortSettings(SortType selectedOption, final SortType[] options) {

        // Each SortType becomes an item whose label string is resolved through getString when the
        // dialog asks for it. The items keep the order of options.
        SingleChoiceBuilder.SingleChoiceItem[] items = Stream.of(options)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(option.getLabel()))
                .toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);
        // indexOf returns -1 when selectedOption is not among the options, and that value is
        // passed on as the initial choice.
        int initialOption = Arrays.asList(options).indexOf(selectedOption);

        sortDialog = Dialogs.options(getContext(), R.string.settings_sort_bookshelf_title, items, initialOption, () -> {
            // The checked row is read when the dialog is confirmed. It indexes options because
            // items were built in the same order: with options {A, B, C}, checking the second row
            // selects B.
            int option = sortDialog.getListView().getCheckedItemPosition();
            controller.setSelectedSortingMethod(options[option]);
        });
        sortDialog.show();
    }


    @Override
    protected boolean getHasOptionsMenu() {
        // Declaring an options menu is what lets onCreateOptionsMenu run, and that method is where
        // the controller gets initialized.
        return true;
    }


}
