/*
 * Runs a free-text query over the open reader documents and renders the matching items, plus the
 * user's recent text searches. init() consumes both the document search object and the document
 * list from the Cache, so each controller gets them once. search() hands the Telnetro query a
 * Continuation whose resumeWith renders either the result list or an empty list on error, and
 * render() keeps the last results for initialize() to redraw. Picking a result posts a
 * TelnetroNavigateEvent on the RxBus for the reader to handle, then returns to the reader.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchEpubTextController;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchSuggestion;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.telnetro.core.io.TelnetroResult;
import com.telnetro.readingsystem.base.ReaderDocument;
import com.telnetro.readingsystem.base.SearchResultItem;
import com.telnetro.readingsystem.base.TextSearchQueryOptions;
import com.telnetro.readingsystem.search.ReaderDocumentSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Searches the text of the open EPUB through Telnetro. It uses search objects handed over through
 * the Cache, and keeps its own "text_search" history.
 */
public class SearchEpubTextController extends BaseController implements ISearchEpubTextController {

    /**
     * Number of recent text searches shown after sorting newest first.
     */
    private static final int MAX_HISTORY_SIZE = 5;

    public interface UIHandler {

        void render(List<SearchResultItem> searchResultItems);

        void renderReader();

        void renderRecentSearches(List<SearchSuggestion> recentSearches);

        void renderSearchActionView();
    }

    /**
     * Posted on the RxBus when a result is picked; it carries the item to navigate to.
     */
    public static class TelnetroNavigateEvent {
        public final SearchResultItem item;

        public TelnetroNavigateEvent(SearchResultItem item) {
            this.item = item;
        }
    }

    private final UIHandler uiHandler;

    private ReaderDocumentSearch readerDocumentSearch;
    private List<ReaderDocument> readerDocuments;
    /**
     * Last rendered results; starts empty in init() and is replaced by each completed search.
     */
    private List<SearchResultItem> results;

    public SearchEpubTextController(UIHandler uiHandler) {
        super();

        this.uiHandler = uiHandler;

        init();
    }

    /**
     * Redraws the stored results; with none, for example on first open, it also shows the search
     * action view.
     */
    public void initialize() {
        updateRecentSearches();

        uiHandler.render(results);

        if (results.isEmpty()) {
            uiHandler.renderSearchActionView();
        }
    }

    public void search(String query) {
        // The continuation runs in EmptyCoroutineContext; resumeWith receives the raw result and
        // casts it to TelnetroResult to branch on success or error.
        readerDocumentSearch.createTextQuery(query, new TextSearchQueryOptions()).execute(readerDocuments).takeRemaining(new Continuation<TelnetroResult<? extends List<SearchResultItem>>>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object resultObject) {
                ((TelnetroResult) resultObject).onSuccess(c -> {
                    SearchEpubTextController.this.render((List<SearchResultItem>) c);

                    return null;
                }).onError(error -> {
                    // On error an empty list replaces the old results, so stale matches are not
                    // left on screen.
                    SearchEpubTextController.this.render(new ArrayList<>());

                    return null;
                });
            }
        });

        // Refreshes the history right away, without waiting for the query to finish.
        updateRecentSearches();
    }

    public void selected(SearchResultItem searchResultItem) {
        // The event is posted before the reader is rendered.
        RxBus.getInstance().post(new TelnetroNavigateEvent(searchResultItem));

        uiHandler.renderReader();
    }

    /**
     * Deletes only the current user's "text_search" entries.
     */
    public void clearHistory() {
        Map<String, Object> filters = new HashMap<>();
        filters.put("user", SessionManager.getInstance().getCurrent().getUser().getId());
        filters.put("search_suggestion_type", "text_search");

        DatabaseManager.getInstance().deleteEquals(SearchSuggestion.class, filters);

        updateRecentSearches();
    }

    private void init() {
        results = new ArrayList<>();

        // Cache.remove consumes these entries, so they must be put in the Cache before this
        // controller is created.
        readerDocumentSearch = (ReaderDocumentSearch) Cache.remove(Key.TELNETRO_DOCUMENT_SEARCH);
        readerDocuments = (List<ReaderDocument>) Cache.remove(Key.TELNETRO_DOCUMENTS);
    }

    private void render(List<SearchResultItem> searchResultItems) {
        // Stored so initialize() can redraw the same results later.
        results = searchResultItems;

        uiHandler.render(searchResultItems);
    }

    /**
     * Loads the user's "text_search" history, puts the latest lastUsed first and keeps the five
     * newest.
     */
    private void updateRecentSearches() {
        Map<String, Object> filters = new HashMap<>();
        filters.put("user", SessionManager.getInstance().getCurrent().getUser().getId());
        filters.put("search_suggestion_type", "text_search");

        List<SearchSuggestion> recentSuggestions = DatabaseManager.getInstance().queryEquals(SearchSuggestion.class, filters);

        Collections.sort(recentSuggestions, new Comparator<SearchSuggestion>() {
            @Override
            public int compare(SearchSuggestion search1, SearchSuggestion search2) {
                if (search1.getLastUsed().before(search2.getLastUsed())) {
                    return 1;
                } else if (search1.getLastUsed().after(search2.getLastUsed())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        while (recentSuggestions.size() > MAX_HISTORY_SIZE) {
            recentSuggestions.remove(recentSuggestions.size() - 1);
        }

        uiHandler.renderRecentSearches(recentSuggestions);
    }
}
