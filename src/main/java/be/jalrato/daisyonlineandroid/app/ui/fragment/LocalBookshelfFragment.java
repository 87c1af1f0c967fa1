/*
 * Draws the local bookshelf that LocalBookshelfController drives. The fragment passes taps, menu
 * choices and pull-to-refresh to the controller, and the controller calls back through the
 * UIHandler methods to draw the list, the empty state, the loading spinner, the selection menu and
 * the dialogs. The controller is started only from onCreateOptionsMenu, after onViewCreated has
 * built both layout compositions, so the first render finds both the menu item and the composition
 * for its layout. Dialog fields stay set while a dialog is shown, so cleanupDialogs can dismiss
 * them on stop and when the view is destroyed.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EpubReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf.LocalBookshelfGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf.LocalBookshelfListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf.base.LocalBookshelfAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.SingleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.ScopedStorageFragment;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

import com.annimon.stream.Stream;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local bookshelf screen: books found on the device and in the folders or files the user granted
 * through the storage access framework, in grid or list layout, with multiple selection.
 */
public class LocalBookshelfFragment extends ScopedStorageFragment<LocalBookshelfController> implements LocalBookshelfController.UIHandler {

    /**
     * Only the sort types the controller has a comparator for are offered.
     */
    private static final SortType[] SORT_OPTIONS = {SortType.SORT_BY_LAST_USED, SortType.SORT_BY_TITLE};

    /**
     * One adapter and layout manager pair per Layout, rebuilt in each onViewCreated and cleared in
     * onDestroyView; render picks the pair for the layout the controller asks for.
     */
    private final Map<Layout, LayoutComposition<LocalBookshelfController.LocalContent>> layoutCompositions = new HashMap<>();
    private MenuItem switchLayoutMenuItem;
    private Menu menu;
    private MenuInflater menuInflater;
    /**
     * The action bar title saved while a selection count is shown in its place; null or empty
     * outside selection mode.
     */
    private String originalTitle;

    private AlertDialog progressDialog;
    private AlertDialog optionsDialog;
    private AlertDialog confirmationDialog;
    private AlertDialog sortDialog;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView noContentText;
    protected FloatingActionButton addFilesButton;
    protected FloatingActionButton addDirectoriesButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setItemAnimator(null);

        // The column count comes from a resource, so it can differ per screen configuration.
        int columns = getResources().getInteger(R.integer.num_bookshelf_columns);
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new LocalBookshelfGridAdapter(controller), new GridLayoutManager(getContext(), columns)));
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new LocalBookshelfListAdapter(controller), new LinearLayoutManager(getContext())));

        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_bookshelf, menu);

        // Kept so that renderSelectionMenu and renderOriginalMenu can swap menus later, and so
        // render can set the layout icon.
        menuInflater = inflater;
        this.menu = menu;
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

        // Started once the menu exists, so the first render can set the layout icon.
        controller.initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller gets each menu id first; ids it does not handle go to the default
        // handling.
        return controller.processMenuOption(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dialogs are dismissed whenever the fragment stops, and their fields are reset for the
        // next show.
        cleanupDialogs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cleanupDialogs();
        // The adapters and layout managers belong to the destroyed view; a new view gets fresh
        // ones in onViewCreated.
        layoutCompositions.clear();
    }

    private void cleanupDialogs() {
        Dialogs.dismiss(progressDialog, optionsDialog, confirmationDialog, sortDialog);
        // Nulling the fields matters, because renderOpeningBook creates a progress dialog only
        // when progressDialog is null.
        progressDialog = null;
        optionsDialog = null;
        confirmationDialog = null;
        sortDialog = null;
    }

    @Override
    protected LocalBookshelfController createController() {
        return new LocalBookshelfController(this, getContext());
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_bookshelf);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        noContentText = view.findViewById(R.id.textview_no_content);
        addFilesButton = view.findViewById(R.id.button_add_files);
        addDirectoriesButton = view.findViewById(R.id.button_add_directories);

        addFilesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                // false asks for single files; the directory button passes true.
                controller.addContent(false);
            }
        });
        // A directory is asked for as a tree, with persistable access.
        addDirectoriesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.addContent(true);
            }
        });
    }

    @Override
    protected boolean getHasOptionsMenu() {
        return true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_local_bookshelf;
    }

    //region UIHandler
    //*********************************************************************************************************************************
    @Override
    public void render(List<LocalBookshelfController.LocalContent> contentList, Layout layout) {
        // The controller may answer after the fragment is detached, and nothing is drawn then.
        if (!isAdded()) return;

        if (switchLayoutMenuItem != null) {
            switchLayoutMenuItem.setIcon(layout.icon);
            // The content description names the layout for screen readers, since the icon carries
            // no text.
            MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));
        }

        // The composition for the requested layout receives the recycler view and the new list.
        layoutCompositions.get(layout).apply(recyclerView, contentList);

        recyclerView.setVisibility(View.VISIBLE);
        noContentText.setVisibility(View.GONE);
    }

    @Override
    public void renderEmpty() {
        // The empty text takes the place of the list; render swaps both visibilities back.
        recyclerView.setVisibility(View.GONE);
        noContentText.setVisibility(View.VISIBLE);
        ViewUtils.focus(noContentText, compositeDisposable);
    }

    @Override
    public void renderLoading(boolean loading) {
        // Loading may be reported before the views are bound, and the call is then ignored.
        if (swipeRefreshLayout == null) return;

        if (loading) {
            // Only the start of loading is announced to accessibility services; the end is not.
            swipeRefreshLayout.announceForAccessibility(getString(R.string.label_bookshelf_progress));
        }
        swipeRefreshLayout.setRefreshing(loading);

        // No selection can start while the list is being rebuilt.
        for (LayoutComposition<LocalBookshelfController.LocalContent> composition : layoutCompositions.values()) {
            ((LocalBookshelfAdapter) composition.getAdapter()).setAllowSelectionMode(!loading);
        }
    }

    @Override
    public void renderVolumeSelection(List<Volume> volumeList, Callback<Volume> onVolumeSelected) {
        // The titles keep the order of volumeList, so the checked position indexes straight back
        // into it.
        CharSequence[] volumeTitles = Stream.of(volumeList)
                .map(Volume::getTitle)
                .toArray(CharSequence[]::new);

        optionsDialog = Dialogs.options(getContext(), R.string.label_volumes, volumeTitles, () -> {
            // Read when the choice is confirmed, by which time the field holds this dialog.
            int position = optionsDialog.getListView().getCheckedItemPosition();
            onVolumeSelected.invoke(volumeList.get(position));
        });

        optionsDialog.show();
    }

    @Override
    public void renderSelectionMenu(int selectionSize) {
        if (menu == null) return;

        // The normal menu is replaced by the selection menu, and renderOriginalMenu swaps it back.
        menu.clear();
        menuInflater.inflate(R.menu.menu_bookshelf_selection, menu);
        // Of the bookshelf's selection actions, only removing applies to local books.
        menu.findItem(R.id.removeDownload).setVisible(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The real title is saved only once, not the count of an earlier selection.
            if (TextUtils.isEmpty(originalTitle) && actionBar.getTitle() != null) {
                originalTitle = actionBar.getTitle().toString();
            }
            // Example: with three books selected the title reads "3".
            actionBar.setTitle(String.valueOf(selectionSize));
        }
    }

    @Override
    public void renderOriginalMenu() {
        if (menu == null) return;

        menu.clear();
        menuInflater.inflate(R.menu.menu_bookshelf, menu);
        // Re-inflating creates new items, so the switch-layout item is looked up again; without
        // this, render would update an item of the cleared menu.
        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !TextUtils.isEmpty(originalTitle)) {
            actionBar.setTitle(originalTitle);
            // Cleared so that the next selection saves the title shown at that time.
            originalTitle = null;
        }

        // Both adapters drop their selections, not only the one on screen.
        for (LayoutComposition<LocalBookshelfController.LocalContent> composition : layoutCompositions.values()) {
            ((LocalBookshelfAdapter) composition.getAdapter()).clearSelections();
        }
    }

    @Override
    public void renderReader(Readable readable) {
        // The readable's type picks the reader activity; any other type opens nothing.
        if (readable instanceof EpubReadable) {
            launch(EpubReaderActivity.class);
        } else if (readable instanceof DaisyReadable) {
            launch(DaisyReaderActivity.class);
        }
    }

    @Override
    public void renderOpeningBook(boolean open) {
        if (open) {
            // A second open request while the dialog is showing does not stack another dialog.
            if (progressDialog == null) {
                progressDialog = Dialogs.progress(getContext(), R.string.label_opening_book);
                progressDialog.show();
            }
        } else {
            // Closing also forgets the dialog, so the next open creates a new one.
            Dialogs.dismiss(progressDialog);
            progressDialog = null;
        }
    }

    @Override
    public void renderSortSettings(SortType currentSetting) {
        // Each label comes from the option's string resource, in SORT_OPTIONS order.
        SingleChoiceBuilder.SingleChoiceItem[] items = Stream.of(SORT_OPTIONS)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(option.getLabel()))
                .toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);
        // Example: SORT_BY_TITLE gives 1, and a setting that is not in SORT_OPTIONS gives -1.
        int initialOption = Arrays.asList(SORT_OPTIONS).indexOf(currentSetting);

        sortDialog = Dialogs.options(getContext(), R.string.settings_sort_bookshelf_title, items, initialOption, () -> {
            int option = sortDialog.getListView().getCheckedItemPosition();
            // The checked position maps back through the same array the labels were built from.
            controller.setSelectedSortingMethod(SORT_OPTIONS[option]);
        });
        sortDialog.show();
    }

    @Override
    public void renderRemoveConfirmation(Action onRemove) {
        // onRemove is handed to the dialog; the fragment itself removes nothing.
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_remove_dialog, R.string.remove_content_text, onRemove);
        confirmationDialog.show();
    }
    //*********************************************************************************************************************************
    //endregion

    private ActionBar getSupportActionBar() {
        // Only an AppCompatActivity has a support action bar. Otherwise null is returned, and the
        // callers leave the title unchanged.
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getSupportActionBar();
        }
        return null;
    }
}
