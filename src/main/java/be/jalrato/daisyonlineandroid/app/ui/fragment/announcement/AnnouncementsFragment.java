/*
 * Lists announcements in a vertical RecyclerView fed by AnnouncementsController. onViewCreated
 * creates the adapter and binds swipe-to-refresh to controller.refresh, and only then initializes
 * the controller, whose callbacks return through the render methods. A null or empty list replaces
 * the list with an empty-state text. Error messages open a dialog held in a field so onDestroyView
 * can dismiss it. Showing a single announcement and confirming a delete are inherited from
 * AnnouncementFragment.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.announcement;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.announcement.AnnouncementsController;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.announcement.base.AnnouncementFragment;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.announcements.AnnouncementAdapter;

import java.util.List;

public class AnnouncementsFragment extends AnnouncementFragment<AnnouncementsController> implements AnnouncementsController.UIHandler {

    private static final String TAG = AnnouncementsFragment.class.getName();

    /* COMPONENTS */

    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /* ADAPTER */

    private AnnouncementAdapter announcementAdapter;

    /* DIALOGS */

    private AlertDialog errorDialog;

    /* ==========
     * LIFECYCLE CALLBACKS
     * ========== */

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Initialize list
        announcementAdapter = new AnnouncementAdapter(controller);
        // With no item animator, setItems redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(announcementAdapter);

        // Configure swipe refresh
        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));

        // The controller is initialized last, so the callbacks it triggers find the adapter and
        // the swipe listener already in place.
        controller.initialize();

    }

    /**
     * Called when the view is destroyed and all UI components are cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Dialogs.dismiss(errorDialog);
        errorDialog = null;
    }

    @Override
    protected AnnouncementsController createController() {
        // The fragment passes itself as the UIHandler that receives the render callbacks.
        return new AnnouncementsController(this,getContext());
    }

    @Override
    protected void bindViews(View v) {
        recyclerView = v.findViewById(R.id.recyclerview_announcements);
        swipeRefreshLayout = v.findViewById(R.id.swipe_container);
        emptyView = v.findViewById(R.id.textview_empty);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_announcements;
    }

    /* ===================
     * CONTENT RENDERING
     * =================== */

    @Override
    public void renderLoading(boolean loading) {
        // The view is null before bindViews has run, and a call made then is skipped.
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(loading);
        }

    }

    @Override
    public void renderAnnouncements(List<Announcement> announcements) {
        // Null and empty are treated alike. The adapter is not cleared, so it keeps whatever items
        // it had before.
        if (announcements == null || announcements.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        // The items are set before the list is made visible, so it never shows an outdated list.
        announcementAdapter.setItems(announcements);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }


    @Override
    public void renderError(@StringRes int message) {
        // Zero stands for no message, and no dialog is opened.
        if(message != 0){
            errorDialog = Dialogs.error(getContext(), message);
            errorDialog.show();
        }
    }
}
