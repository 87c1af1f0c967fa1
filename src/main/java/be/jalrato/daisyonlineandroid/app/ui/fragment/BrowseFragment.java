/*
 * Shows a browsing screen whose content is driven by BrowseController through the UIHandler
 * callbacks that this fragment implements. onViewCreated prepares one linear adapter for book-list
 * categories and a grid and a list composition for content categories. onCreateOptionsMenu stores
 * the layout-switch item and only then starts the controller, because the render methods use that
 * item. Each render call swaps between the RecyclerView and a status TextView. Error, info and
 * pending dialogs are kept in fields so onStop and onDestroyView can dismiss them.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.BrowseController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.BrowseDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.BrowseBookListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.BrowseGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.BrowseListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import java.util.HashMap;
import java.util.Map;

public class BrowseFragment extends BaseFragment<BrowseController> implements BrowseController.UIHandler {

  private static final String TAG = "BrowseFragment";

  /**
   * Used only for book-list categories; the LIST composition has its own separate manager.
   */
  private LinearLayoutManager linearLayoutManager;
  private BrowseBookListAdapter browseListAdapter;

  // Error dialog for notifying user the action has failed
  private AlertDialog errorDialog;
  // Pending dialog for loading actions
  private AlertDialog pendingDialog;
  // Info dialog to notify the user that action has been performed
  private AlertDialog infoDialog;
  /**
   * Assigned in onCreateOptionsMenu; shown for content categories and hidden for book-list
   * categories.
   */
  private MenuItem switchLayoutMenuItem;
  /**
   * Holds GRID and LIST entries from onViewCreated until onDestroyView; the render methods look up
   * whatever layout the controller passes in.
   */
  private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();

  // Defaults for ActionBar menu
  @Override
  protected boolean getHasOptionsMenu() {
    return true;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

   // A null animator turns off RecyclerView item animations, so adapter updates redraw in place
   // without animating.
   recyclerView.setItemAnimator(null);

    linearLayoutManager = new LinearLayoutManager(getContext());
    browseListAdapter = new BrowseBookListAdapter(controller);

    // The column count comes from an integer resource, so resource qualifiers can change it per
    // configuration.
    int gridColumnNumber = getResources().getInteger(R.integer.num_bookshelf_columns);
    // Each layout gets its own adapter and layout manager, so switching layouts does not share
    // state between them.
    layoutCompositions.put(Layout.GRID,
        new LayoutComposition<>(new BrowseGridAdapter(controller), new GridLayoutManager(getContext(),
            gridColumnNumber)));
    layoutCompositions.put(Layout.LIST,
        new LayoutComposition<>(new BrowseListAdapter(controller), new LinearLayoutManager(getContext())));

    // The pull gesture is off; the SwipeRefreshLayout serves only as the loading spinner driven by
    // renderLoading.
    swipeRefreshLayout.setEnabled(false);
    swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
    swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat
      .getColor(getContext(), R.color.view_background));
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_content_discovery, menu);
    switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

    // Initialization runs after switchLayoutMenuItem is stored, because render() dereferences it;
    // it runs again whenever the options menu is recreated.
    controller.initialize();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Dismiss dialogs if they are shown
    Dialogs.dismiss(errorDialog, pendingDialog, infoDialog);
    // Clearing the fields drops references to dismissed dialogs; renderPending and the other
    // dialog methods assign new ones.
    errorDialog = infoDialog = pendingDialog = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the adapters and managers tied to the old view; onViewCreated builds fresh ones for
    // the next view.
    layoutCompositions.clear();
    // Dismiss dialogs if they are shown
    Dialogs.dismiss(errorDialog, pendingDialog, infoDialog);
    errorDialog = infoDialog = pendingDialog = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // The controller gets the first chance at the item; if it returns false, the base handling
    // runs.
    return controller.processMenuOption(menuItem.getItemId()) || super.onOptionsItemSelected(menuItem);
  }

  @Override
  public boolean onBackPressed() {
    return controller.onBackButtonPressed();
  }

  // Views bound in bindViews

  protected RecyclerView recyclerView;
  protected SwipeRefreshLayout swipeRefreshLayout;
  protected TextView statusTextView;

  @Override
  protected BrowseController createController() {
    // The controller gets the host activity and this fragment as its UIHandler.
    return new BrowseController(getActivity(), this);
  }

  @Override
  protected void bindViews(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.browse_recyclerview);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    statusTextView = (TextView) view.findViewById(R.id.browse_status_textview);
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.fragment_browse;
  }

  // Hides the list and shows the given status message instead
  private void renderStatusMessage(int msgResId) {
    recyclerView.setVisibility(View.GONE);
    statusTextView.setVisibility(View.VISIBLE);
    statusTextView.setText(msgResId);
  }

  // Implementation of UIHandler
  @Override
  public void renderLoading(boolean show) {
    // Only the spinner is toggled; the list and status text keep their current visibility while
    // loading.
    swipeRefreshLayout.setRefreshing(show);
  }

  @Override
  public void render(BrowseController.BookListCategory category) {
    setTitle(category.getName());
    // Book-list categories have no grid/list choice, so the switch is hidden.
    switchLayoutMenuItem.setVisible(false);

    recyclerView.setVisibility(View.VISIBLE);
    statusTextView.setVisibility(View.GONE);
    // The shared manager and adapter are reattached every time, because a content category may
    // have left a composition's adapter in place.
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(browseListAdapter);

    browseListAdapter.setItems(category.getBookLists());
  }

  @Override
  public void render(BrowseController.ContentCategory category, Layout layout) {
    setTitle(category.getName());

    switchLayoutMenuItem.setVisible(true);

    recyclerView.setVisibility(View.VISIBLE);
    statusTextView.setVisibility(View.GONE);

    // The icon and the accessibility description both come from the Layout value being shown.
    switchLayoutMenuItem.setIcon(layout.icon);
    MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));
    layoutCompositions.get(layout).apply(recyclerView, category.getContentList());
  }

  @Override
  public void renderContentUpdate(ListUpdate listUpdate, Layout layout) {
    // The update goes to the composition of the layout passed in, not to whatever adapter the
    // RecyclerView currently holds.
    layoutCompositions.get(layout).notifyItemUpdate(listUpdate);
  }

  @Override
  public void renderOffline() {
    renderStatusMessage(R.string.content_discovery_error_content_failed);
  }

  @Override
  public void renderError(int msgResId) {
    renderStatusMessage(msgResId);
  }

  @Override
  public void renderEmptyList() {
    renderStatusMessage(R.string.content_discovery_error_content_empty);
  }

  @Override
  public void renderDetails() {
    launch(BrowseDetailActivity.class);
  }

  @Override
  public void renderActionRequestError(int msgResId) {
    // A resource id of 0 means no message, so no dialog is shown; a later error replaces the
    // stored reference, and only the latest dialog is dismissed on stop.
    if (msgResId != 0) {
      errorDialog = Dialogs.error(getContext(), msgResId);
      errorDialog.show();
    }
  }

  @Override
  public void renderInfo(String msg) {
    // A null title gives a dialog that shows just the message text.
    infoDialog = Dialogs.message(getContext(), null, msg);
    infoDialog.show();
  }

  @Override
  public void renderPending(String msg, boolean show, Action callback) {
    if (show) {
      // The caller's action text is formatted into the performing_action_subtext string.
      String pendingMsg = getString(R.string.performing_action_subtext, msg);
      pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, pendingMsg);
      pendingDialog.show();
    } else {
      // Hiding dismisses the current dialog but keeps the field set until onStop or onDestroyView.
      Dialogs.dismiss(pendingDialog);
    }
  }

  private void setTitle(String title) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // A category without a name falls back to the browse_title string; nothing happens while the
      // fragment is detached.
      activity.setTitle(title == null ? getString(R.string.browse_title) : title);
    }
  }
}
