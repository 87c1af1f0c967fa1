package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.EditionsController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EpubReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SubscriptionActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.ContentFeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions.EditionListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions.EditionsGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import com.annimon.stream.Stream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditionsFragment extends BaseFragment<EditionsController> implements EditionsController.UIHandler {

    private static final int PERMISSION_REQUEST_CODE = 89;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView noContentText;

    protected View unread_container;
    protected View new_error;
    protected TextView original_unread;
    protected LabeledProgressBar original_readProgress;
    protected ProgressBar original_readProgressbarSpinner;
    protected TextView new_unread;
    protected ProgressBar new_readProgressbarSpinner;
    protected View unreadInfo;
    protected View new_unreadInfo;
    protected View original_unreadInfo;

    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();

    private AlertDialog progressDialog;
    private AlertDialog optionsDialog;
    private AlertDialog errorDialog;
    private AlertDialog confirmationDialog;
    private AlertDialog downloadConfirmation;
    private MenuItem switchLayoutMenuItem;
    private MenuItem subscriptionMenuItem;

    @Override
    protected EditionsController createController() {
        return new EditionsController(getContext(), this);
    }

    @Override
    protected void bindViews(View view) {
        unread_container = view.findViewById(R.id.unread_info);
        unread_container.setVisibility(View.VISIBLE);
        unread_container.findViewById(R.id.unread_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new_error.getVisibility() == View.VISIBLE) {
                    controller.retryUnreadSubscriptions();
                } else if (original_readProgressbarSpinner != null &&
                         original_readProgress.getVisibility() == View.GONE) {
                    controller.showUnread();
                }
            }
        });
        new_error = view.findViewById(R.id.new_error);
        new_unreadInfo = view.findViewById(R.id.unread_info_new);
        original_unreadInfo = view.findViewById(R.id.unread_info_original);
        recyclerView = view.findViewById(R.id.recyclerview_bookshelf);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        noContentText = view.findViewById(R.id.textview_no_content);
        original_unread = view.findViewById(R.id.original_unread);
        original_readProgress = view.findViewById(R.id.original_read_progressbar);
        original_readProgressbarSpinner = view.findViewById(R.id.original_read_progressbar_spinner);
        new_unread = view.findViewById(R.id.unread);
        new_readProgressbarSpinner = view.findViewById(R.id.read_progressbar_spinner);
        unreadInfo = view.findViewById(R.id.unread_info);
        setupUnreadInfoAccessibility(0, false);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_subscriptions;
    }

    @Override
    protected boolean getHasOptionsMenu() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setItemAnimator(null);
        int columns = getResources().getInteger(R.integer.num_bookshelf_columns);

        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new EditionsGridAdapter(controller),
                new GridLayoutManager(getContext(), columns)));

        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new EditionListAdapter(controller),
                new LinearLayoutManager(getContext())));

        swipeRefreshLayout.setOnRefreshListener(() ->
                ((EditionsController) controller).refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(),
                R.color.view_background));
    }

    @Override
    public void onStop() {
        super.onStop();
        Dialogs.dismiss(errorDialog, progressDialog, optionsDialog, confirmationDialog, downloadConfirmation);
        progressDialog = null;
        errorDialog = null;
        optionsDialog = null;
        confirmationDialog = null;
        downloadConfirmation = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Dialogs.dismiss(errorDialog, progressDialog, optionsDialog, confirmationDialog, downloadConfirmation);
        progressDialog = null;
        errorDialog = null;
        optionsDialog = null;
        confirmationDialog = null;
        downloadConfirmation = null;
        layoutCompositions.clear();
    }

    @Override
    public boolean onBackPressed() {
        return controller.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_editions, menu);
        subscriptionMenuItem = menu.findItem(R.id.subscriptions);
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);
        controller.initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        } else {
            controller.processMenuOption(item.getItemId());
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                controller.permissionResult(permission);
            }
        }
    }

    @Override
    public void renderLoading(boolean loading) {
        if (swipeRefreshLayout != null) {
            if (loading) {
                swipeRefreshLayout.announceForAccessibility(getString(R.string.label_bookshelf_progress));
            }
            swipeRefreshLayout.setRefreshing(loading);
        }
    }

    @Override
    public void renderError(int messageID) {
        if (messageID != 0) {
            errorDialog = Dialogs.error(getContext(), messageID);
            errorDialog.show();
        }
    }

    @Override
    public void renderEmpty() {
        recyclerView.setVisibility(View.GONE);
        noContentText.setVisibility(View.VISIBLE);
        ViewUtils.focus(noContentText, compositeDisposable);
    }

    @Override
    public void render(List<Content> contents, Layout layout) {
        switchLayoutMenuItem.setIcon(layout.icon);
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));

        layoutCompositions.get(layout).apply(recyclerView, contents);

        recyclerView.setVisibility(View.VISIBLE);
        noContentText.setVisibility(View.GONE);
    }

    @Override
    public void renderProgress(EditionsController.LoadContentState state, Action onCancel) {
        int message = 0;

        switch (state) {
            case NONE:
                if (progressDialog != null) {
                    Dialogs.dismiss(progressDialog);
                    progressDialog = null;
                }

                return;

            case REQUESTING_RESOURCES:
                message = R.string.label_request_resources;
                break;

            case DOWNLOADING_RESOURCES:
                message = R.string.label_download_resources;
                break;

            case SYNCING_BOOKMARKS:
                message = R.string.label_sync_bookmarks;
                break;
        }

        String messageText = getString(message);

        if (progressDialog == null) {
            progressDialog = Dialogs.progress(getContext(), R.string.label_opening_book, messageText,
                    () -> {
                        onCancel.perform();
                        Dialogs.dismiss(progressDialog);
                        progressDialog = null;
                    });

            progressDialog.show();
        } else {
            progressDialog.setMessage(messageText);
        }
    }

    @Override
    public void renderVolumeSelection(List<Volume> volumes, Callback<Volume> onSelected) {
        CharSequence[] volumeTitles = Stream.of(volumes).map(Volume::getTitle).toArray(CharSequence[]::new);
        optionsDialog = Dialogs.options(getContext(), R.string.label_volumes, volumeTitles,
                () -> onSelected.invoke(volumes.get(optionsDialog.getListView().getCheckedItemPosition())));

        optionsDialog.show();
    }

    @Override
    public void renderReader(Readable readable) {

        if (readable instanceof EpubReadable || readable instanceof EpubStreamReadable) {

            launch(EpubReaderActivity.class);

        } else if (readable instanceof DaisyReadable) {

            launch(DaisyReaderActivity.class);

        }
    }

    @Override
    public void renderDownloadConfirmation(Content content, boolean isWifiOn, boolean isMobileNetWork, Action onConfirm) {
        String message;

        if (content.getSize() >= 1024) {
            message = getString(R.string.download_content_text, Formatter.formatFileSize(getContext(), content.getSize()));
        } else {
            message = getString(R.string.download_content_text_no_size);
        }

        downloadConfirmation = Dialogs.confirmation(getContext(), content.getTitle(), message, () -> onConfirm.perform());

        if (isWifiOn) {

            if (isMobileNetWork) {
                String alertInfo = getString(R.string.mobile_data_wifi_only_text);
                downloadConfirmation = Dialogs.message(getContext(), content.getTitle(), alertInfo);
            }
        } else {

            if (isMobileNetWork) {
                String mobileDataInfo = getString(R.string.mobile_data_text);
                String alertInfo = mobileDataInfo + "\n\n" + message;

                downloadConfirmation.setMessage(alertInfo);
            }
        }

        downloadConfirmation.show();
    }

    @Override
    public void renderFeedback() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).launch(ContentFeedBackActivity.class);
    }

    @Override
    public void renderRemoveDownloadConfirmation(Content content, Action onConfirm) {
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_remove_dialog, R.string.remove_content_text, () -> onConfirm.perform());
        confirmationDialog.show();
    }

    @Override
    public void renderCancelDownloadConfirmation(Content content, Action onConfirm) {
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_cancel_download_dialog, R.string.cancel_download_text, () -> onConfirm.perform());
        confirmationDialog.show();
    }

    @Override
    public void renderDetails() {
        launch(DetailActivity.class);
    }

    @Override
    public void renderContentUpdate(ListUpdate update, Layout layout) {
        layoutCompositions.get(layout).notifyItemUpdate(update);
    }

    @Override
    public void renderSwitchLayoutButton(boolean isVisible) {
        if (switchLayoutMenuItem != null)
            switchLayoutMenuItem.setVisible(isVisible);
    }

    @Override
    public void renderSubscriptionsButton(boolean isVisible) {
        if (subscriptionMenuItem != null)
            subscriptionMenuItem.setVisible(isVisible);
    }

    @Override
    public void renderSubscriptions() {
        launch(SubscriptionActivity.class);
    }

    @Override
    public void renderPermissionRequest(String permission) {
        requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void renderUnread(int unread_content, int unread_seen, boolean seen) {
        new_error.setVisibility(View.GONE);
        new_unread.setText("(" + String.valueOf(unread_seen) + ")");
        new_readProgressbarSpinner.setVisibility(!seen ? View.VISIBLE : View.GONE);
        setupUnreadInfoAccessibility(unread_seen, false);
    }

    @Override
    public void renderUnreadContainer(boolean hasFavs) {
        unread_container.setVisibility(hasFavs ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderUnreadError() {
        new_readProgressbarSpinner.setVisibility(View.GONE);
        new_unread.setText("");
        new_error.setVisibility(View.VISIBLE);
        setupUnreadInfoAccessibility(0, true);
    }

    @Override
    public void renderUnreadInfo(boolean isItemSelected) {
        unreadInfo.setVisibility(isItemSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Convenience method that sets the accessibility delegate to the unread bar view.
     *
     * @param unreadAmount The amount of unread items
     * @param error        If there was an error fetching the unread items
     */
    private void setupUnreadInfoAccessibility(final int unreadAmount, final boolean error) {
        AccessibilityDelegateCompat accessibilityDelegateCompat = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                if (!error) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                            AccessibilityNodeInfoCompat.ACTION_CLICK, getContext().getString(R.string.unread_accessibilibty_description, unreadAmount)));
                } else {
                    info.setContentDescription(getContext().getString(R.string.unread_accessibilibty_error_description));
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                            AccessibilityNodeInfoCompat.ACTION_CLICK, getContext().getString(R.string.unread_accessibilibty_error_click_description)));
                }
            }
        };

        ViewCompat.setAccessibilityDelegate(unreadInfo, accessibilityDelegateCompat);
    }

}
