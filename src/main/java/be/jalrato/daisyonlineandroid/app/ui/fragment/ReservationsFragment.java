/*
 * Shows reservation content in a swipe-to-refresh RecyclerView that switches between grid and
 * list, acting as the view for ReservationsController: the controller loads and sorts the data and
 * calls the render methods. onViewCreated builds a LayoutComposition (adapter plus layout manager)
 * for each Layout, and rendering and item updates choose one by key. The controller is initialized
 * from onCreateOptionsMenu once the switch layout item is known, since render changes that item's
 * icon. Dialogs are kept in fields so stopping or destroying the view can dismiss them.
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
import be.jalrato.daisyonlineandroid.app.core.controller.ReservationsController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.ReservationDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.reservations.ReservationGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.reservations.ReservationListAdapter;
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
 * Fragment class that takes care of all view related methods
 */
public class ReservationsFragment extends BaseFragment<ReservationsController> implements ReservationsController.UIHandler {


    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView statusTextView;

    /**
     * Assigned in onCreateOptionsMenu; render uses it directly, so rendering has to wait until the
     * menu exists.
     */
    private MenuItem switchLayoutMenuItem;

    /**
     * Each field references the dialog of that kind shown last, so onStop and onDestroyView can
     * close it and then set the field to null.
     */
    private AlertDialog sortDialog;
    private AlertDialog infoDialog;
    private AlertDialog pendingDialog;
    private AlertDialog errorDialog;

    /**
     * Holds exactly the GRID and LIST entries between onViewCreated and onDestroyView; outside
     * that span get returns null.
     */
    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The bound views are used straight after this call, so binding must be finished when it
        // returns.
        super.onViewCreated(view, savedInstanceState);

        // Disable item animations
        recyclerView.setItemAnimator(null);

        // The grid column count is read from resources and can vary between device configurations.
        final int numColumns = getResources().getInteger(R.integer.num_bookshelf_columns);

        // The reservation adapters receive the controller, so item actions are sent to it.
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new ReservationGridAdapter(this.controller),
                new GridLayoutManager(this.getContext(), numColumns)));

        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new ReservationListAdapter(this.controller),
                new LinearLayoutManager(this.getContext())));

        // loading animation colors and background
        swipeRefreshLayout.setOnRefreshListener(() -> this.controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));
    }

    @Override
    protected ReservationsController createController() {
        return new ReservationsController(getContext(), this);

    }

    /**
     * Remembers the switch layout icon and call initialize on the controller
     *
     * @param menu     menu to inflate view on
     * @param inflater inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_reservations, menu);
        this.switchLayoutMenuItem = menu.findItem(R.id.switch_layout);
        // Runs after the toggle item is stored so the controller's first render can update its
        // icon.
        this.controller.initialize();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes open dialogs when the fragment stops and forgets them, so no later call reaches a
        // stale dialog.
        Dialogs.dismiss(this.errorDialog, this.pendingDialog, this.infoDialog, this.sortDialog);
        this.errorDialog = this.pendingDialog = this.infoDialog = this.sortDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the adapters and layout managers bound to the destroyed view; a new view gets
        // fresh ones in onViewCreated.
        this.layoutCompositions.clear();

        Dialogs.dismiss(this.errorDialog, this.pendingDialog, this.infoDialog, this.sortDialog);
        this.errorDialog = this.pendingDialog = this.infoDialog = this.sortDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller handles its own menu ids first; unhandled items go to the default
        // handling.
        boolean consumed = this.controller.processMenuOption(item.getItemId());
        return consumed || super.onOptionsItemSelected(item);
    }

    @Override
    protected void bindViews(View view) {
        this.recyclerView = view.findViewById(R.id.recyclerview_reservations);
        this.swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        this.statusTextView = view.findViewById(R.id.reservations_status_textview);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_reservations;
    }

    @Override
    protected boolean getHasOptionsMenu() {
        return true;
    }

    /**
     * Hides the recycler view, shows the status text view and updates the text
     *
     * @param messageRes string resource id to display in the status text view
     */
    private void showStatusMessage(@StringRes int messageRes) {
        // Status text replaces the list; showContentList switches them back.
        this.recyclerView.setVisibility(View.GONE);
        this.statusTextView.setVisibility(View.VISIBLE);
        this.statusTextView.setText(messageRes);
    }


    /**
     * Shows the recycler view and hides the status text view
     */
    private void showContentList() {
        this.recyclerView.setVisibility(View.VISIBLE);
        this.statusTextView.setVisibility(View.GONE);
    }

    @Override
    public void renderLoading(boolean show) {
        // swipeRefreshLayout may not be bound at this point
        if (this.swipeRefreshLayout != null) {
            // Toggles the pull-to-refresh spinner only when the layout is bound.
            this.swipeRefreshLayout.setRefreshing(show);
        }
    }

    @Override
    public void render(List<Content> content, Layout layout) {
        // Null leaves the screen untouched; an empty list still replaces the shown data.
        if (content == null) {
            return;
        }
        // make sure correct widget is visible
        showContentList();

        // update appearance of the layout button.
        switchLayoutMenuItem.setIcon(layout.icon);
        // Keeps the toggle item's spoken label in step with the active layout.
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));


        // display correct layout and set appropriate data
        layoutCompositions.get(layout).apply(recyclerView, content);
    }

    @Override
    public void renderOffline() {
        // The offline case always shows this screen's fixed failure text.
        showStatusMessage(R.string.reservations_error_content_failed);
    }

    @Override
    public void renderError(@StringRes int stringResId) {
        showStatusMessage(stringResId);
    }

    @Override
    public void renderEmptyList() {
        showStatusMessage(R.string.reservations_error_content_empty);
    }

    @Override
    public void renderDetails() {
        this.launch(ReservationDetailActivity.class);
    }

    @Override
    public void renderInfo(String message) {
        // The info dialog has no title, only the message.
        this.infoDialog = Dialogs.message(getContext(), null, message);
        this.infoDialog.show();
    }

    @Override
    public void renderPending(String message, boolean show, Action target) {
        if (show) {
            // The action message is wrapped in a formatted string before the progress dialog shows
            // it.
            final String presentedMessage = getString(R.string.performing_action_subtext, message);

            this.pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, presentedMessage);
            this.pendingDialog.show();
            return;
        }

        // The dismissed dialog stays referenced until the next onStop or onDestroyView.
        Dialogs.dismiss(this.pendingDialog);
    }

    @Override
    public void renderActionRequestError(int message) {
        // Android never uses 0 as a resource id, so 0 means nothing to report.
        if (message != 0) {
            this.errorDialog = Dialogs.error(getContext(), message);
            this.errorDialog.show();
        }
    }

    @Override
    public void renderContentUpdate(ListUpdate update, Layout layout) {
        // The update goes only to the given layout's adapter, which should be the layout currently
        // displayed.
        this.layoutCompositions.get(layout).notifyItemUpdate(update);
    }

    @Override
    public void renderSortSettings(SortType current, SortType[] all) {
        // Turns each SortType into a choice whose label is resolved when the dialog asks for it,
        // keeping the order of all.
        SingleChoiceBuilder.SingleChoiceItem[] options = Stream.of(all)
                .map(st -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(st.getLabel()))
                .toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        // The current sort's position, for example 2 when current is the third entry of all.
        int current_i = Arrays.asList(all).indexOf(current);
        this.sortDialog = Dialogs.options(getContext(), R.string.settings_sort_bookshelf_title, options, current_i, () -> {
            // The checked row maps back into all by the same index that built options, so the
            // choice and the SortType line up.
            int selected = sortDialog.getListView().getCheckedItemPosition();
            this.controller.setSelectedSortingMethod(all[selected]);
        });
        this.sortDialog.show();
    }
}
