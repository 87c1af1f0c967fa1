/*
 * Shows full-text search results in a list and runs a toolbar SearchView whose dropdown offers
 * recent searches plus a final clear-history row. onViewCreated builds the results adapter and an
 * empty suggestions adapter. onCreateOptionsMenu then hands that suggestions adapter to the
 * SearchView, wires its listeners and only afterwards calls controller.initialize(). Submitted
 * queries and clicked suggestions go to the controller, which answers through render,
 * renderRecentSearches, renderSearchActionView and renderReader. renderRecentSearches swaps in a
 * new suggestions adapter instance each time, so the SearchView has to be re-pointed at it.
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
import be.jalrato.daisyonlineandroid.app.core.controller.SearchTextController;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchSuggestion;
import be.jalrato.daisyonlineandroid.app.core.model.searchtext.SearchText;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.searchtext.SearchTextAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import java.util.List;

public class SearchTextFragment extends BaseFragment<SearchTextController> implements SearchTextController.UIHandler {

    /**
     * Marks the clear-history row in the suggestion cursor; real rows take their list index
     * (0..n-1) as _id, so -1 never collides with them.
     */
    private static final int CLEAR_HISTORY_ID = -1;
    /**
     * Extra cursor column that holds a drawable resource id; createAdapter maps it onto the row's
     * icon view.
     */
    private static final String RECENT_SEARCH_ICON = "recent_search_icon";
    /**
     * With 0 the search field's filter runs even when no text is typed, so recent searches can be
     * offered as soon as the field is focused.
     */
    private static final int SUGGESTION_THRESHOLD = 0;

    protected RecyclerView recyclerView;

    private SearchTextAdapter adapter;

    private MenuItem searchItem;
    
    /**
     * Replaced by createAdapter rather than updated in place, so any view still holding the old
     * instance goes stale when that happens.
     */
    private CursorAdapter recentSearchAdapter;

    @Override
    protected boolean getHasOptionsMenu() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new SearchTextAdapter(controller);
        recyclerView.setAdapter(adapter);

        // Must exist before onCreateOptionsMenu passes recentSearchAdapter to
        // setSuggestionsAdapter, otherwise the SearchView would get null.
        createAdapter();
    }

    //region Menu
    //*********************************************************************************************************************************
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search_text, menu);

        // Kept so later controller callbacks can expand the search item or reach its SearchView.
        searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // The inner text field is looked up by appcompat's own id, because SearchView has no
        // method for setting the suggestion threshold.
        AutoCompleteTextView search = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        search.setThreshold(SUGGESTION_THRESHOLD);

        searchView.setQueryHint(getString(R.string.search_text_title));

        // Losing focus collapses the action view, which closes the search field when the user
        // moves elsewhere.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                searchItem.collapseActionView();
            }
        });

        searchView.setSuggestionsAdapter(recentSearchAdapter);

        // onSuggestionSelect returns false to keep the default handling. onSuggestionClick returns
        // true, so SearchView does not also run its own click handling.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // getItem moves the adapter's cursor to the clicked row, so the reads below come
                // from that row.
                Cursor cursor = (Cursor) recentSearchAdapter.getItem(position);

                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                if (id == CLEAR_HISTORY_ID) {
                    controller.clearHistory();
                } else {
                    int index = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
                    // Submitting with true sends the suggestion through onQueryTextSubmit, so a
                    // chosen recent search runs exactly like a typed one.
                    searchView.setQuery(cursor.getString(index), true);
                }
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Empty submissions are ignored and no search is started.
                if (TextUtils.isEmpty(query)) {
                    return false;
                }

                controller.search(query);
                hideSoftKeyboard();
                // Returning false leaves SearchView's default submit behaviour in place after the
                // search has been started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Runs last, once searchItem and the listeners are set, so callbacks such as
        // renderSearchActionView and renderRecentSearches find the menu ready.
        controller.initialize();
    }
    //*********************************************************************************************************************************
    //endregion

    @Override
    protected SearchTextController createController() {
        return new SearchTextController(getContext(), this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_search_text);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_search_text;
    }

    //region UIHandler
    //*********************************************************************************************************************************
    @Override
    public void render(List<SearchText> results) {
        // Replaces the whole result list with the new one.
        adapter.setItems(results);
    }

    @Override
    public void renderSearchActionView() {
        // Expands only when collapsed; the null check covers calls that arrive before the menu has
        // been created.
        if (searchItem != null && !searchItem.isActionViewExpanded()) searchItem.expandActionView();
    }

    @Override
    public void renderReader() {
        goBack();
    }

    @Override
    public void renderRecentSearches(List<SearchSuggestion> searches) {
        // Attach a fresh suggestions adapter so the search view picks up the new cursor
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                // Detach first, then close the old cursor (changeCursor closes the previous one),
                // build a new adapter and attach it, so the view picks up the fresh adapter.
                searchView.setSuggestionsAdapter(null);
                recentSearchAdapter.changeCursor(null);
                createAdapter();
                searchView.setSuggestionsAdapter(recentSearchAdapter);
            }
        }

        // CursorAdapter needs the _id column; TEXT_1 carries the shown text and the icon column
        // carries a drawable id.
        String[] columnNames = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, RECENT_SEARCH_ICON};
        MatrixCursor cursor = new MatrixCursor(columnNames);

        // Example: searches "a" and "b" give the rows (0,"a",ic_history), (1,"b",ic_history) and
        // (-1, clear-history label, 0). An empty list gives a cursor with no rows, not even the
        // clear row.
        if (searches.size() > 0) {
            for (int i = 0; i < searches.size(); i++) {
                cursor.addRow(new Object[]{i, searches.get(i).getQuery(), R.drawable.ic_history});
            }
            cursor.addRow(new Object[]{CLEAR_HISTORY_ID, getString(R.string.search_clear_history), 0});
        }

        // A drawable id of 0 in the clear row is passed on by SimpleCursorAdapter as
        // setImageResource(0), which leaves that icon empty.
        recentSearchAdapter.changeCursor(cursor);
    }
    //*********************************************************************************************************************************
    //endregion

    private void hideSoftKeyboard() {
        final Activity activity = getActivity();
        // The keyboard is closed through the focused view's window token; with no focused view
        // there is no token, so nothing is done.
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();

        if (view == null) {
            return;
        }

        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void createAdapter() {
        String[] from = {SearchManager.SUGGEST_COLUMN_TEXT_1, RECENT_SEARCH_ICON};
        int[] to = new int[] { R.id.recent_search_text, R.id.recent_search_icon };
        // Starts with no cursor and flags 0 (no auto-requery); rows come only from changeCursor in
        // renderRecentSearches.
        recentSearchAdapter = new SimpleCursorAdapter(getContext(), R.layout.recent_search_item, null, from, to, 0);
    }
}
