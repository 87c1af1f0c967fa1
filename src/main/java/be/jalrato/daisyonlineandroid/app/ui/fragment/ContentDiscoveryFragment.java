/*
 * Shows a content discovery screen driven by ContentDiscoveryController, which calls back into
 * this fragment through the UIHandler methods. Book-list categories use a single linear adapter,
 * and content categories use a grid or list composition picked by the Layout the controller passes
 * in. The controller is started from onCreateOptionsMenu once the layout-switch item is known,
 * since rendering depends on it. While loading, a progress bar replaces the list. Dialogs opened
 * for action results are held in fields and dismissed when the fragment stops or its view is
 * destroyed.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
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
import be.jalrato.daisyonlineandroid.app.core.controller.ContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.ContentDiscoveryDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery.ContentDiscoveryBookListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery.ContentDiscoveryGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery.ContentDiscoveryListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import java.util.HashMap;
import java.util.Map;

public class ContentDiscoveryFragment extends BaseFragment<ContentDiscoveryController> implements
  ContentDiscoveryController.UIHandler {

  private static final String TAG = "ContentDiscoveryFragment";

  /**
   * Layout manager for book-list categories; the LIST composition keeps a separate one.
   */
  private LinearLayoutManager linearLayoutManager;
  private ContentDiscoveryBookListAdapter contentDiscoveryListAdapter;

  // Error dialog for notifying user the action has failed
  private AlertDialog errorDialog;
  // Pending dialog for loading actions
  private AlertDialog pendingDialog;
  // Info dialog to notify the user that action has been performed
  private AlertDialog infoDialog;
  /**
   * Stored in onCreateOptionsMenu; visible only while a content category is shown.
   */
  private MenuItem switchLayoutMenuItem;
  /**
   * Filled with GRID and LIST in onViewCreated and emptied in onDestroyView; lookups use the
   * Layout passed by the controller.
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

    // With no item animator, adapter changes are applied without RecyclerView animations.
    recyclerView.setItemAnimator(null);

    linearLayoutManager = new LinearLayoutManager(getContext());
    contentDiscoveryListAdapter = new ContentDiscoveryBookListAdapter(controller);

    // The number of grid columns is read from an integer resource, so it can differ between
    // configurations.
    int gridColumnNumber = getResources().getInteger(R.integer.num_bookshelf_columns);
    // Each layout keeps its own adapter and layout manager, so switching between them does not
    // share state.
    layoutCompositions.put(Layout.GRID,
      new LayoutComposition<>(new ContentDiscoveryGridAdapter(controller), new GridLayoutManager(getContext(),
        gridColumnNumber)));
    layoutCompositions.put(Layout.LIST,
      new LayoutComposition<>(new ContentDiscoveryListAdapter(controller), new LinearLayoutManager(getContext())));

    // Swipe-to-refresh is turned off; the layout only shows the refresh indicator that
    // renderLoading sets.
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

    // Called after switchLayoutMenuItem is found, because the render methods use it; recreating
    // the menu runs this again.
    controller.initialize();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Dismiss dialogs if they are shown
    Dialogs.dismiss(errorDialog, pendingDialog, infoDialog);
    // The fields are set to null after dismissal, so references to closed dialogs are not kept.
    errorDialog = infoDialog = pendingDialog = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the adapters and managers bound to the destroyed view; the next onViewCreated
    // creates new ones.
    layoutCompositions.clear();
    // Dismiss dialogs if they are shown
    Dialogs.dismiss(errorDialog, pendingDialog, infoDialog);
    errorDialog = infoDialog = pendingDialog = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // The menu id goes to the controller first; the base class handles it only if the controller
    // returns false.
    return controller.processMenuOption(menuItem.getItemId()) || super.onOptionsItemSelected(menuItem);
  }

  @Override
  public boolean onBackPressed() {
    // The controller's answer is returned unchanged, so it alone decides whether the back press is
    // consumed.
    return controller.onBackButtonPressed();
  }

  // Views bound in bindViews

  protected RecyclerView recyclerView;
  protected SwipeRefreshLayout swipeRefreshLayout;
  protected TextView statusTextView;
    /**
     * Bound in bindViews and shown in place of the list while loading.
     */
    protected ProgressBar progressBar;

  @Override
  protected ContentDiscoveryController createController() {
    // The host activity and this fragment, as UIHandler, are handed to the controller.
    return new ContentDiscoveryController(getActivity(), this);
  }

  @Override
  protected void bindViews(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.content_discovery_recyclerview);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    statusTextView = (TextView) view.findViewById(R.id.content_discovery_status_textview);
    progressBar =(ProgressBar) view.findViewById(R.id.progress_bar);
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.fragment_content_discovery;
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

    // Loading hides the list and shows the progress bar; finishing reverses both, e.g. show=false
    // makes the list visible again, even after a status message had hidden it.
    recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    swipeRefreshLayout.setRefreshing((show));
  }

  @Override
  public void render(ContentDiscoveryController.BookListCategory category) {
    setTitle(category.getName());
    // No layout choice applies to book lists, so the switch item is hidden.
    switchLayoutMenuItem.setVisible(false);

    recyclerView.setVisibility(View.VISIBLE);
    statusTextView.setVisibility(View.GONE);
    // The linear manager and book-list adapter are set again on every call, since a content
    // category may have replaced them.
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(contentDiscoveryListAdapter);

    contentDiscoveryListAdapter.setItems(category.getBookLists());
  }

  @Override
  public void render(ContentDiscoveryController.ContentCategory category, Layout layout) {
    setTitle(category.getName());

    switchLayoutMenuItem.setVisible(true);

    recyclerView.setVisibility(View.VISIBLE);
    statusTextView.setVisibility(View.GONE);

    // The switch item shows the icon and spoken description of the Layout now in use.
    switchLayoutMenuItem.setIcon(layout.icon);
    MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));
    // The composition for this layout takes the RecyclerView and the category's content list.
    layoutCompositions.get(layout).apply(recyclerView, category.getContentList());
  }

  @Override
  public void renderContentUpdate(ListUpdate listUpdate, Layout layout) {
    // Item updates go to the composition of the passed layout, whichever adapter is attached at
    // the time.
    layoutCompositions.get(layout).notifyItemUpdate(listUpdate);
  }

  @Override
  public void renderOffline() {
    // Going offline reuses the generic content-failed message.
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
    launch(ContentDiscoveryDetailActivity.class);
  }

  @Override
  public void renderActionRequestError(int msgResId) {
    // A resource id of 0 means there is nothing to report; only the most recent error dialog stays
    // referenced for dismissal.
    if (msgResId != 0) {
      errorDialog = Dialogs.error(getContext(), msgResId);
      errorDialog.show();
    }
  }

  @Override
  public void renderInfo(String msg) {
    // No title is given, so the dialog shows only the message.
    infoDialog = Dialogs.message(getContext(), null, msg);
    infoDialog.show();
  }

  @Override
  public void renderPending(String msg, boolean show, Action callback) {
    if (show) {
      // The action text from the controller is inserted into the performing_action_subtext string.
      String pendingMsg = getString(R.string.performing_action_subtext, msg);
      pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, pendingMsg);
      pendingDialog.show();
    } else {
      // Dismisses the current pending dialog; the field is cleared only in onStop or
      // onDestroyView.
      Dialogs.dismiss(pendingDialog);
    }
  }

  private void setTitle(String title) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // A null category name falls back to the content_discovery string; the title is skipped
      // while the fragment has no activity.
      activity.setTitle(title == null ? getString(R.string.content_discovery) : title);
    }
  }

}
