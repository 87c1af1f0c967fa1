/*
 * Shows the search screen: a search box with recent-search and prediction suggestions, a results
 * list that switches between grid and list layouts, a result-count hint, and dialogs for search
 * type, sort order, errors and progress. SearchController makes the decisions: user actions go to
 * it (query typing, submits, suggestion clicks, menu options, pull-to-refresh), and it calls back
 * through the UIHandler render methods to update the views. Both the suggestion dropdown and a
 * suggestion click use one cursor layout built here (_id, query text, icon, search type), so the
 * row id tells the clear-history entry apart from real searches. The views and menu items must
 * exist before render calls reach them, so onViewCreated builds the layout map and suggestion
 * adapter, and onCreateOptionsMenu wires the menu before calling controller.initialize.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SearchController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SearchType;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchPrediction;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchSuggestion;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.SearchDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.advanced_search.AdvancedSearchDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.search.SearchGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.search.SearchListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.SingleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import com.annimon.stream.Stream;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs.dismiss;
import static be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs.error;
import static be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs.message;
import static be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs.options;
import static be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs.progress;

/**
 * UIHandler implementation for the controller created in createController; every render method
 * here runs in response to a controller decision.
 */
public class SearchFragment extends BaseFragment<SearchController> implements SearchController.UIHandler
{
    private static final String RECENT_SEARCH_ICON = "recent_search_icon";
    private static final String RECENT_SEARCH_SEARCH_TYPE = "recent_search_search_type";
    /**
     * Row id given to the extra "clear history" suggestion row; real suggestion rows use their
     * list index from 0 up, so this id cannot collide with one.
     */
    private static final int CLEAR_HISTORY_ID = -1;
    private static final int SUGGESTION_THRESHOLD = 0;
    /**
     * One adapter plus layout manager per Layout, filled in onViewCreated and cleared in
     * onDestroyView; renderContentList and renderContentUpdate look up the entry for the layout
     * the controller names.
     */
    private final Map<Layout, LayoutComposition<Content>> layoutCompositions = new HashMap<>();
    /**
     * Predictions from the last renderSearchPredictions, kept in the same order as the rows of the
     * suggestion cursor so a click position can index into it; emptied whenever recent searches
     * are shown instead.
     */
    private final List<SearchPrediction> searchPredictions = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected TextView textViewNoContent;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView textViewAmount;
    protected AppBarLayout appBarHint;
    private MenuItem switchLayoutMenuItem;
    private MenuItem searchMenuItem;
    private CursorAdapter recentSearchAdapter;
    private MenuItem searchTypeMenuItem;
    private MenuItem searchExtendedAdvancedMenuItem;
    private TextView searchTypeLabel;
    private AlertDialog messageDialog;
    private AlertDialog optionsDialog;
    private AlertDialog errorDialog;
    private AlertDialog pendingDialog;
    private AlertDialog infoDialog;
    private AlertDialog sortDialog;
    /**
     * Set when the detail screen is launched and cleared in onResume, so repeated renderDetails
     * calls before the user comes back start only one activity.
     */
    private boolean isDetailsLaunching;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Item animations are turned off for the results list.
        recyclerView.setItemAnimator(null);
        final int numColumns = getResources().getInteger(R.integer.num_bookshelf_columns);

        // Both layouts are built up front, each with its own adapter sharing the controller, so
        // switching layout only swaps which composition is applied to the same RecyclerView.
        layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new SearchGridAdapter(controller), new GridLayoutManager(getContext(), numColumns)));
        layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new SearchListAdapter(controller), new LinearLayoutManager(getContext())));

        swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));

        // The suggestion adapter must exist before the menu is wired, because onCreateOptionsMenu
        // passes recentSearchAdapter to the SearchView.
        createAdapter();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        switchLayoutMenuItem = menu.findItem(R.id.switch_layout);

        searchTypeMenuItem = menu.findItem(R.id.search_advanced);
        // The search-type menu item shows a TextView as its action view; tapping the label sends
        // the same option id to the controller as choosing the menu item would.
        searchTypeLabel = (TextView) searchTypeMenuItem.getActionView();
        searchTypeLabel.setEllipsize(TextUtils.TruncateAt.END);
        searchTypeLabel.setOnClickListener(view -> controller.processMenuOption(R.id.search_advanced));
        searchTypeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.filter_text_color));

        searchExtendedAdvancedMenuItem = menu.findItem(R.id.search_advanced_extended);

        searchMenuItem = menu.findItem(R.id.search);
        // Expanding the search item at once opens the search field without the user tapping the
        // search icon first.
        searchMenuItem.expandActionView();

        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        final AutoCompleteTextView searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        // A low threshold lets the dropdown open with little or no typed text, which lets recent
        // searches be listed as soon as the field gains focus.
        searchAutoComplete.setThreshold(SUGGESTION_THRESHOLD);

        searchView.setQueryHint(getString(R.string.search));
        searchView.setSuggestionsAdapter(recentSearchAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener()
        {
            @Override
            public boolean onSuggestionSelect(final int position)
            {
                return false;
            }

            @Override
            public boolean onSuggestionClick(final int position)
            {
                // The click position is the row in the adapter's current cursor, whose _id column
                // holds either a list index or CLEAR_HISTORY_ID.
                final Cursor cursor = (Cursor) recentSearchAdapter.getItem(position);
                final int cursorIndex = cursor.getColumnIndex("_id");
                final int id = cursor.getInt(cursorIndex);

                // With 3 recent searches the cursor has ids 0, 1, 2 and then -1 at position 3;
                // clicking position 3 reads -1 and clears the history instead of running a search.
                if (id == CLEAR_HISTORY_ID)
                {
                    controller.clearHistory();
                }
                else
                {
                    // TODO: better implementation of 'haveSearchPredictions'-toggle
                    if (!searchPredictions.isEmpty() && "flavorone".equals("flavortwo"))
                    {
                        final SearchPrediction predictionSearch = searchPredictions.get(position);
                        searchView.setQuery(predictionSearch.getId(), true);
                    }
                    else
                    {
                        // The search type column is read back as a string and turned into the enum
                        // with valueOf, so it must hold the name of a SearchType constant; an
                        // empty value leaves the current type alone.
                        final int searchTypeIndex = cursor.getColumnIndex(RECENT_SEARCH_SEARCH_TYPE);
                        final String searchType = cursor.getString(searchTypeIndex);
                        if (!TextUtils.isEmpty(searchType))
                        {
                            final SearchType searchTypeEnum = SearchType.valueOf(searchType);
                            renderSearchType(searchTypeEnum);

                            // The type is shown and passed to the controller before setQuery
                            // submits, so the search that follows runs with the remembered type.
                            controller.setSearchType(searchTypeEnum);
                        }

                        final int queryIndex = cursor.getColumnIndex("suggest_text_1");
                        final String query = cursor.getString(queryIndex);
                        // Passing true submits the query, which goes through onQueryTextSubmit
                        // below and so into controller.search.
                        searchView.setQuery(query, true);
                    }
                }
                return true;
            }
        });

        // Focusing the search field lets the controller decide what to offer, such as the
        // recent-search list.
        searchView.setOnQueryTextFocusChangeListener((view, queryHasFocus) ->
        {
            if (queryHasFocus)
            {
                controller.processQueryFocused();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            // False only for the one text change that follows a submit, so text the SearchView
            // changes itself after a search does not start a new query or prediction.
            private boolean isTextChangedByUser = true;

            @Override
            public boolean onQueryTextSubmit(final String query)
            {
                // Empty submits are ignored and never reach the controller.
                if (TextUtils.isEmpty(query))
                {
                    return false;
                }

                controller.search(query);

                // Prevent triggering suggestions when closing the search view
                isTextChangedByUser = false;

                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText)
            {
                // Text typed by the user updates the controller's query and asks for predictions;
                // setQuery calls from renderQuery also arrive here with the flag true.
                if (isTextChangedByUser)
                {
                    controller.setQuery(newText);
                    controller.predictSearch(newText);
                }
                else
                {
                    // For the change right after a submit, only an emptied field still asks for
                    // predictions, so the suggestion list can be refreshed for empty text.
                    if (TextUtils.isEmpty(newText))
                    {
                        controller.predictSearch(newText);
                    }
                }
                // The flag is reset so only one change after each submit is skipped.
                isTextChangedByUser = true;
                return false;
            }
        });
        // Runs after all menu fields and listeners are set, so render callbacks it triggers can
        // use searchTypeMenuItem, searchMenuItem and the listeners above.
        controller.initialize();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Returning to this screen allows the next renderDetails call to launch the detail screen
        // again.
        isDetailsLaunching = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Dialogs hold the activity context, so all open ones are closed when the fragment stops
        // and the references dropped; render calls made later create fresh dialogs.
        dismiss(messageDialog, optionsDialog, errorDialog, pendingDialog, infoDialog, sortDialog);
        sortDialog = null;
        infoDialog = null;
        pendingDialog = null;
        errorDialog = null;
        optionsDialog = null;
        messageDialog = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The compositions hold adapters and layout managers tied to the destroyed RecyclerView;
        // onViewCreated builds new ones for the next view.
        layoutCompositions.clear();
        dismiss(messageDialog, optionsDialog, errorDialog, pendingDialog, infoDialog, sortDialog);
        sortDialog = null;
        infoDialog = null;
        pendingDialog = null;
        errorDialog = null;
        optionsDialog = null;
        messageDialog = null;
    }

    @Override
    protected SearchController createController()
    {
        return new SearchController(getActivity(), this);
    }

    @Override
    protected void bindViews(final View view)
    {
        recyclerView = view.findViewById(R.id.recyclerview_bookshelf);
        textViewNoContent = view.findViewById(R.id.textview_no_content);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        textViewAmount = (TextView) view.findViewById(R.id.textview_search_result_amount);
        appBarHint = (AppBarLayout) view.findViewById(R.id.appBarLayout_hint);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.fragment_search;
    }

    @Override
    protected boolean getHasOptionsMenu()
    {
        return true;
    }

    private void hideSoftKeyboard()
    {
        final Activity activity = getActivity();
        // Hiding the keyboard needs the window token of the view that has focus; with no focused
        // view or no input service nothing is done.
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null || imm == null)
        {
            return;
        }
        else
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void createAdapter()
    {
        // Columns of the suggestion cursor mapped to the row views: the query text to the text
        // view and the icon column to the image view.
        final String[] from = {SearchManager.SUGGEST_COLUMN_TEXT_1, RECENT_SEARCH_ICON};
        final int[] to = {R.id.recent_search_text, R.id.recent_search_icon};

        // Starts with no cursor; renderRecentSearches and renderSearchPredictions supply one. Flag
        // 0 means the adapter neither requeries nor watches the cursor for changes.
        recentSearchAdapter = new SimpleCursorAdapter(getContext(), R.layout.recent_search_item, null, from, to, 0);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // The controller handles the option first; if it returns false the default fragment
        // handling runs.
        return controller.processMenuOption(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void renderAdvancedSearch()
    {
        final FragmentActivity activity = getActivity();
        // The dialog can only be shown through BaseActivity.show; in any other host activity
        // nothing happens.
        if (activity instanceof BaseActivity)
        {
            ((BaseActivity) activity).show(AdvancedSearchDialogFragment.class);
        }
    }

    @Override
    public void renderLoading(final boolean isLoading)
    {
        if (isLoading)
        {
            // When a search starts the keyboard is hidden, focus leaves the list and the progress
            // is announced to accessibility services.
            hideSoftKeyboard();
            ViewUtils.clearFocus(recyclerView, compositeDisposable);
            swipeRefreshLayout.announceForAccessibility(getString(R.string.label_search_progress));
        }
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setRefreshing(isLoading);
        }
    }

    @Override
    public void renderNrResults(final int nrResults)
    {
      // A positive count shows the hint bar with the formatted amount and moves focus there; zero
      // hides the bar.
      if (nrResults > 0)
      {
        textViewAmount.setText(getString(R.string.search_hint_amount, nrResults));
        appBarHint.setVisibility(View.VISIBLE);
        ViewUtils.focus(textViewAmount, compositeDisposable);
      }
      else
      {
        appBarHint.setVisibility(View.GONE);
      }
    }

    @Override
    public void renderContentList(final List<Content> contents, final Layout layout)
    {
        // The switch-layout icon and its content description come from the Layout being shown.
        switchLayoutMenuItem.setIcon(layout.icon);
        MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));

        // apply gives the composition's adapter and layout manager the RecyclerView and the new
        // contents.
        layoutCompositions.get(layout).apply(recyclerView, contents);

        textViewNoContent.setVisibility(View.GONE);
    }

    @Override
    public void renderNoContentFound()
    {
        textViewNoContent.setVisibility(View.VISIBLE);
        ViewUtils.focus(textViewNoContent, compositeDisposable);
    }

    @Override
    public void renderSearchError(int errorId)
    {
        // Message dialog with an empty title whose text comes from a string resource id chosen by
        // the controller.
        messageDialog = message(getContext(), "", getString(errorId));
        messageDialog.show();
    }

    @Override public void renderServerMessage(String serverMessage)
    {
        messageDialog = message(getContext(), "", serverMessage);
        messageDialog.show();
    }

    @Override
    public void renderContentUpdate(final ListUpdate update, Layout layout)
    {
        // Passes a single list change to the adapter of the given layout, so only the affected
        // items are redrawn.
        layoutCompositions.get(layout).notifyItemUpdate(update);
    }

    @Override
    public void renderQuery(final String query)
    {
        if (searchMenuItem != null)
        {
            // An empty query re-expands the search item so the field stays open.
            if (TextUtils.isEmpty(query))
            {
                searchMenuItem.expandActionView();
            }
            ((SearchView) searchMenuItem.getActionView()).setQuery(query, false);
        }
    }

    @Override
    public void renderDetails()
    {
        if (!isDetailsLaunching)
        {
            isDetailsLaunching = true;
            launch(SearchDetailActivity.class);
        }
    }

    @Override
    public void renderAdvancedSearchMenu()
    {
        searchExtendedAdvancedMenuItem.setVisible(true);
    }

    @Override
    public void renderSearchType(SearchType searchType)
    {
        // The filter label is hidden for SIMPLESEARCH and shown for any other type.
        searchTypeMenuItem.setVisible(searchType != SearchType.SIMPLESEARCH);

        searchTypeLabel.setText(searchType.getLabel());
        // The content description wraps the type's label in the filter string, so screen readers
        // announce it as a filter.
        searchTypeLabel.setContentDescription(getString(R.string.filter_label_filter, getString(searchType.getLabel())));
    }

    @Override
    public void renderAdvancedSearchOptions(List<SearchType> searchTypeList, SearchType selectedSearchType)
    {
        // Labels are built in searchTypeList order, so a checked position in the dialog maps
        // straight back to the same index in the list.
        final CharSequence[] items = Stream.of(searchTypeList).map(e -> getString(e.getLabel())).toArray(CharSequence[]::new);

        // The preselected index is the selected type's position; for types [A, B, C] with B
        // selected that is 1.
        optionsDialog = options(getContext(), R.string.title_filter_dialog, items, searchTypeList.indexOf(selectedSearchType), () ->
        {
            final ListView list = optionsDialog.getListView();
            final int selectedPosition = list.getCheckedItemPosition();
            // On confirm the checked row is read from the dialog's list and the new type is stored
            // in the controller and shown on the label.
            final SearchType newSearchType = searchTypeList.get(selectedPosition);
            controller.setSearchType(newSearchType);
            renderSearchType(newSearchType);
        });
        optionsDialog.show();
    }

    @Override
    public void renderRecentSearches(List<SearchSuggestion> recentSearches)
    {
        // Clearing predictions makes a later suggestion click read the query and type from the
        // cursor rather than from a prediction.
        searchPredictions.clear();

        // Recreate the suggestions adapter so the new data is shown
        if (searchMenuItem != null)
        {
            final SearchView searchView = (SearchView) searchMenuItem.getActionView();
            if (searchView != null)
            {
                // The adapter is detached, its cursor closed and a new adapter created and
                // attached, so the dropdown rebuilds with the rows set below.
                searchView.setSuggestionsAdapter(null);
                recentSearchAdapter.changeCursor(null);
                createAdapter();
                searchView.setSuggestionsAdapter(recentSearchAdapter);
            }
        }

        final String[] columns = new String[] {
                "_id", // id
                SearchManager.SUGGEST_COLUMN_TEXT_1, // query
                RECENT_SEARCH_ICON, // icon (see below)
                RECENT_SEARCH_SEARCH_TYPE // searchType
        };

        final MatrixCursor matrixCursor = new MatrixCursor(columns);
        // With 2 recent searches the rows are (0, q0, history icon, type0), (1, q1, history icon,
        // type1) and then (-1, clear-history text, 0, empty type); an empty list gives an empty
        // cursor with no clear-history row.
        if (recentSearches.size() > 0)
        {
            for (int i = 0; i < recentSearches.size(); i++)
            {
                matrixCursor.addRow(
                        new Object[]
                                {
                                        i, recentSearches.get(i).getQuery(), R.drawable.ic_history, recentSearches.get(i).getSearchType()
                                }
                                   );
            }
            matrixCursor.addRow(
                    new Object[]
                            {
                                    CLEAR_HISTORY_ID, getString(R.string.search_clear_history), // Text to display
                                    0, "" // No icon
                            }
                               );
        }
        // changeCursor hands the new rows to the fresh adapter and closes any previous cursor it
        // held.
        recentSearchAdapter.changeCursor(matrixCursor);
    }

    @Override
    public void renderSearchPredictions(List<SearchPrediction> searchPredictions, SearchType searchType)
    {
        this.searchPredictions.clear();
        // Copies the list so its order matches the cursor rows built below.
        this.searchPredictions.addAll(searchPredictions);

        // Recreate the suggestions adapter so the new data is shown
        if (searchMenuItem != null)
        {
            final SearchView searchView = (SearchView) searchMenuItem.getActionView();
            if (searchView != null)
            {
                searchView.setSuggestionsAdapter(null);
                recentSearchAdapter.changeCursor(null);
                createAdapter();
                searchView.setSuggestionsAdapter(recentSearchAdapter);
            }
        }

        final String[] columns = new String[] {
                "_id", // id
                SearchManager.SUGGEST_COLUMN_TEXT_1, // query
                RECENT_SEARCH_ICON, // icon (see below)
                RECENT_SEARCH_SEARCH_TYPE // searchType
        };

        final MatrixCursor matrixCursor = new MatrixCursor(columns);
        if (searchPredictions.size() > 0)
        {
            for (int i = 0; i < searchPredictions.size(); i++)
            {
                // Every prediction row carries the same search type passed in, with the search
                // icon instead of the history icon; no clear-history row is added here.
                matrixCursor.addRow(
                        new Object[]
                                {
                                        i, searchPredictions.get(i).getLabel(), R.drawable.ic_search, searchType
                                }
                                   );
            }
        }
        recentSearchAdapter.changeCursor(matrixCursor);
    }

    @Override
    public void renderError(@StringRes final int message)
    {
        // A message id of 0 means there is nothing to show, so no dialog is created.
        if (message != 0)
        {
            errorDialog = error(getContext(), message);
            errorDialog.show();
        }
    }

    @Override
    public void renderInfo(String info)
    {
        // Info dialog with a null title and the given text.
        infoDialog = message(getContext(), null, info);
        infoDialog.show();
    }

    @Override
    public void renderPending(final String userMessage, final boolean pending, final Action action)
    {
        if (pending)
        {
            // The user message is placed in a "performing action" text under a wait title while
            // pending; when pending ends the dialog is dismissed.
            final String message = getString(R.string.performing_action_subtext, userMessage);
            pendingDialog = progress(getContext(), R.string.label_wait, message);
            pendingDialog.show();
        }
        else
        {
            dismiss(pendingDialog);
        }
    }

    @Override
    public void renderActionRequestError(@StringRes final int error)
    {
        // Action request errors use the same error dialog as renderError, including skipping an id
        // of 0.
        renderError(error);
    }

    @Override
    public void renderSortSettings(final SortType selectedSortType, final SortType[] sortTypes)
    {
        // Each sort type becomes a single-choice item whose text is its label, in the order of the
        // sortTypes array.
        final SingleChoiceBuilder.SingleChoiceItem[] sortOptions = Stream.of(sortTypes).map(e -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(e.getLabel()))
                                                           .toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);
        // Preselects the current sort type by its position in the array; the confirm callback
        // reads the checked position back into the same array.
        final int preselectIndex = Arrays.asList(sortTypes).indexOf(selectedSortType);

        sortDialog = options(getContext(), R.string.settings_sort_bookshelf_title, sortOptions, preselectIndex, () ->
        {
            final ListView list = sortDialog.getListView();
            final int selectedPosition = list.getCheckedItemPosition();
            controller.setSelectedSortingMethod(sortTypes[selectedPosition]);
        });
        sortDialog.show();
    }
}
