/*
 * Shows full-text search results for an EPUB in a RecyclerView, with a SearchView in the options
 * menu that offers recent searches as suggestions. Submitting a query passes it to the controller,
 * and the controller answers through the UIHandler render methods: results go to the list adapter,
 * and recent searches are rebuilt into a MatrixCursor for a SimpleCursorAdapter. Picking a
 * suggestion either fills in and submits its query or, for the special clear row, asks the
 * controller to clear the history. The suggestion adapter is created in onViewCreated and attached
 * to the SearchView in onCreateOptionsMenu.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SearchEpubTextController;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchSuggestion;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.searchepubtext.SearchEpubTextAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import com.telnetro.readingsystem.base.SearchResultItem;

import java.util.List;

public class SearchEpubTextFragment extends BaseFragment<SearchEpubTextController>
        implements SearchEpubTextController.UIHandler {

    /**
     * The list view containing the search results.
     */
    protected RecyclerView recyclerView;

    /**
     * The adapter handling the list view.
     */
    private SearchEpubTextAdapter adapter;

    /**
     * The search menu item.
     */
    private MenuItem searchItem;

    /**
     * The adapter handling the recent search suggestions.
     */
    private CursorAdapter recentSearchAdapter;

    /**
     * Suggestion rows use their list index (0, 1, …) as id, so -1 can never collide with a real
     * recent search.
     */
    private static final int CLEAR_HISTORY_ID = -1;
    /**
     * Zero lets the drop-down appear as soon as the box opens, before anything is typed.
     */
    private static final int SUGGESTION_THRESHOLD = 0;
    /**
     * Cursor column holding an icon drawable resource id, bound to the row's icon view by the
     * suggestion adapter.
     */
    private static final String RECENT_SEARCH_ICON = "recent_search_icon";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects recyclerView to have been assigned already, which bindViews does.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchEpubTextAdapter(controller);
        recyclerView.setAdapter(adapter);

        // Create the adapter for the recent suggestions in the search menu item.
        createAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search_text, menu);

        searchItem = menu.findItem(R.id.search);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // Set the threshold to the minimum to display suggestions after opening the search box.
        AutoCompleteTextView searchAutoComplete =
                searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        // With the threshold at 0, suggestions are listed for an empty query.
        searchAutoComplete.setThreshold(SUGGESTION_THRESHOLD);

        searchView.setQueryHint(getString(R.string.search_text_title));

        // Collapse the search view when it loses focus.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                searchItem.collapseActionView();
            }
        });

        // Set the adapter for the recent suggestions.
        searchView.setSuggestionsAdapter(recentSearchAdapter);
        // Each suggestion row maps back to a cursor row whose _id decides the action.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // False leaves keyboard or trackball selection to the SearchView's default
                // handling.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor cursor = (Cursor) recentSearchAdapter.getItem(position);
                int indexId = cursor.getColumnIndex(BaseColumns._ID);

                int id = cursor.getInt(indexId);

                // If the user clears the history, the special id "-1" is sent,
                // otherwise we load the suggestion query.
                if (id == CLEAR_HISTORY_ID) {
                    controller.clearHistory();
                } else {
                    int indexSuggestion = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
                    String suggestion = cursor.getString(indexSuggestion);

                    // Passing true submits the query, so onQueryTextSubmit runs and calls
                    // controller.search with it.
                    searchView.setQuery(suggestion, true);
                }
                // True marks the click as handled, so the SearchView skips its own default action.
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query returns early and never reaches the controller.
                if (TextUtils.isEmpty(query)) {
                    return false;
                }

                controller.search(query);

                // Hide the keyboard after the users submits the query.
                hideSoftKeyboard();

                // Returning false lets the SearchView also run its default submit behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Called last, so searchItem and every listener are already in place for any render call
        // the controller makes in response.
        controller.initialize();
    }

    @Override
    protected SearchEpubTextController createController() {
        return new SearchEpubTextController(this);
    }

    @Override
    protected boolean getHasOptionsMenu() {
        return true;
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_search_text);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_search_text;
    }

    @Override
    public void render(List<SearchResultItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void renderSearchActionView() {
        // Only expands when collapsed, and does nothing if the menu has not been created yet.
        if (searchItem != null && !searchItem.isActionViewExpanded()) {
            searchItem.expandActionView();
        }
    }

    @Override
    public void renderReader() {
        goBack();
    }

    @Override
    public void renderRecentSearches(List<SearchSuggestion> items) {
        // Update the adapter with the new suggestions.
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();

            if (searchView != null) {
                // The adapter is detached before its cursor is closed, so the SearchView never
                // keeps an adapter that points at a closed cursor; a fresh adapter is then
                // attached. If the menu does not exist yet, the existing adapter is kept and only
                // its cursor is replaced below.
                searchView.setSuggestionsAdapter(null);
                recentSearchAdapter.changeCursor(null);

                createAdapter();

                searchView.setSuggestionsAdapter(recentSearchAdapter);
            }
        }

        // CursorAdapter needs an _id column, even though only the text and icon columns are shown.
        String[] columns = { BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                RECENT_SEARCH_ICON };
        Object[] row;
        MatrixCursor cursor = new MatrixCursor(columns);

        // For the queries "a" and "b" the cursor holds (0, "a", ic_history), (1, "b", ic_history)
        // and (-1, clear-history text, 0). An empty list gives an empty cursor with no clear row.
        if (items.size() > 0) {
            for (int index = 0; index < items.size(); index++) {
                row = new Object[]{ index, items.get(index).getQuery(), R.drawable.ic_history};
                cursor.addRow(row);
            }

            // Add a clear history suggestion that has special id.
            row = new Object[]{ CLEAR_HISTORY_ID, getString(R.string.search_clear_history), 0 };
            cursor.addRow(row);
        }

        // changeCursor closes the cursor it replaces.
        recentSearchAdapter.changeCursor(cursor);
    }

    /**
     * Hides the keyboard from the current focused view.
     */
    private void hideSoftKeyboard() {
        Activity activity = getActivity();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();

        // Nothing is hidden when no view in the activity has focus.
        if (view != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Starts with a null cursor; renderRecentSearches supplies the data later. The two columns
     * bind by position to the text and icon views, and flags of 0 register no automatic requery or
     * content observer.
     */
    private void createAdapter() {
        String[] columns = new String[]{ SearchManager.SUGGEST_COLUMN_TEXT_1,
                RECENT_SEARCH_ICON };
        int[] viewIds = new int[]{ R.id.recent_search_text, R.id.recent_search_icon };

        recentSearchAdapter = new SimpleCursorAdapter(getContext(),
                R.layout.recent_search_item, null, columns, viewIds, 0);
    }
}
