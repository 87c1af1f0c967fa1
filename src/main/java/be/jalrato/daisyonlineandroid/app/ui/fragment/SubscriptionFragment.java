/*
 * Shows the user's subscriptions as a list or a grid and forwards refreshes, menu choices and sort
 * picks to the controller, which answers through the render callbacks. onViewCreated builds one
 * adapter-and-layout-manager composition per layout, and render or renderContentUpdate picks one
 * by the layout the controller passes in. The controller is initialized only once the options menu
 * exists, because render sets the layout-switch icon. Dialogs are held in fields so they can be
 * dismissed and released when the fragment stops or is destroyed.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SubscriptionController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.SubscriptionDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions.SubscriptionGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions.SubscriptionListAdapter;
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

import kotlin.NotImplementedError;

public class SubscriptionFragment extends BaseFragment<SubscriptionController> implements SubscriptionController.UIHandler {

    /**
     * Only LIST and GRID are put in this map, so render and renderContentUpdate depend on the
     * controller passing one of those two.
     */
    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView noContentText;

    /**
     * Set in onCreateOptionsMenu; render dereferences it, so render must not run before the menu
     * is created.
     */
    private MenuItem switchLayoutMenuItem;
    private AlertDialog sortDialog;
    private AlertDialog errorDialog;

    private AlertDialog infoDialog;
    private AlertDialog pendingDialog;

    @Override
    protected SubscriptionController createController() {
        return new SubscriptionController(getContext(), this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_bookshelf);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        noContentText = view.findViewById(R.id.textview_no_content);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_subscriptions;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no item animator, list updates redraw items directly without the default change
        // animations.
        recyclerView.setItemAnimator(null);

        int numberOfColumns = getResources().getInteger(R.integer.num_bookshelf_columns);
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new SubscriptionListAdapter(controller), new LinearLayoutManager(getContext())));
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new SubscriptionGridAdapter(controller), new GridLayoutManager(getContext(), numberOfColumns)));

        // Pulling down asks the controller to refresh; the spinner is then driven through
        // renderLoading.
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));
    }

    @Override
    public void onStop() {
        super.onStop();

        // All four dialogs are dismissed and the fields nulled so a stopped fragment keeps no open
        // windows or stale references.
        Dialogs.dismiss(errorDialog, infoDialog, pendingDialog, sortDialog);
        sortDialog = null;
        pendingDialog = null;
        infoDialog = null;
        errorDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Repeats the onStop cleanup for the case where destruction happens with dialogs still
        // set.
        Dialogs.dismiss(errorDialog, infoDialog, pendingDialog, sortDialog);
        sortDialog = null;
        pendingDialog = null;
        infoDialog = null;
        errorDialog = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_subscriptions, menu);
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

        // Initializing here rather than in onViewCreated guarantees switchLayoutMenuItem is
        // assigned before the controller can call render.
        controller.initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes back; every other item id goes to the controller and is reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        } else {
            controller.processMenuOption(item.getItemId());
            return true;
        }
    }

    @Override
    public void renderPending(String template, boolean animate, Action cancelAction) {
        // animate true opens a new progress dialog whose hint includes the template and whose
        // cancel runs cancelAction; false dismisses the dialog from the last call.
        if (animate) {
            String hint = getString(R.string.performing_action_subtext, template);
            pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, hint, cancelAction);
            pendingDialog.show();
        } else {
            Dialogs.dismiss(pendingDialog);
        }
    }

    @Override
    public void renderInfo(String info) {
        infoDialog = Dialogs.message(getContext(), null, info, null);
        infoDialog.show();
    }

    @Override
    public void renderLoading(boolean value) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(value);
        }
    }

    @Override
    public void renderError(int titleId) {
        // A title id of 0 means there is no error to show, so no dialog opens.
        if (titleId != 0) {
            errorDialog = Dialogs.error(getContext(), titleId);
            errorDialog.show();
        }
    }

    @Override
    public void renderEmpty() {
        recyclerView.setVisibility(View.GONE);
        noContentText.setVisibility(View.VISIBLE);
        // Moves focus to the empty-state text, using the base class's compositeDisposable for the
        // work this schedules.
        ViewUtils.focus(noContentText, compositeDisposable);
    }

    @Override
    public void render(List<Content> contents, Layout layout) {
        // The menu icon and its content description show the current layout.
        switchLayoutMenuItem.setIcon(layout.icon);
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));

        // The composition sets the chosen adapter and layout manager on the shared RecyclerView
        // and fills it with the contents.
        layoutCompositions.get(layout).apply(recyclerView, contents);

        recyclerView.setVisibility(View.VISIBLE);
        noContentText.setVisibility(View.GONE);
    }

    @Override
    public void renderContentUpdate(ListUpdate update, Layout layout) {
        // Item-level updates go to the composition for the given layout, which should match the
        // one last rendered.
        layoutCompositions.get(layout).notifyItemUpdate(update);
    }

    @Override
    public void renderDetails() {
        launch(SubscriptionDetailActivity.class);
    }

    @Override
    public void renderActionRequestError(int titleId) {
        throw new NotImplementedError();
    }

    @Override
    public void renderSortSettings(SortType sortType, SortType[] sortTypes) {
        // Each sort type becomes a dialog item showing its label, in the same order as sortTypes.
        SingleChoiceBuilder.SingleChoiceItem[] items = Stream.of(sortTypes).map(s -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(s.getLabel())).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);
        // The current type's index preselects the dialog row; with sortTypes [A, B, C] and current
        // B this is 1, and indexOf gives -1 if the type is absent.
        int selectedItem = Arrays.asList(sortTypes).indexOf(sortType);

        sortDialog = Dialogs.options(getContext(), R.string.settings_sort_bookshelf_title, items, selectedItem, () -> {
            // The checked row position maps straight back into sortTypes, which is why the items
            // must keep the array's order.
            int newSelectedItem = sortDialog.getListView().getCheckedItemPosition();
            controller.setSelectedSortingMethod(sortTypes[newSelectedItem]);
        });
        sortDialog.show();
    }

    @Override
    protected boolean getHasOptionsMenu() {
        // Returning true declares that this fragment contributes an options menu, which
        // onCreateOptionsMenu then fills.
        return true;
    }

}
