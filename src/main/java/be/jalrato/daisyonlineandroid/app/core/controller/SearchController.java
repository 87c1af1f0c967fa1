/*
 * Runs catalogue searches for the signed-in user and renders their results, predictions and
 * recent-search history through the UIHandler. A query reaches search() by direct call, by
 * resume() picking one out of the Cache, or by an AdvancedSearchSelection event on the RxBus. The
 * query is sent either as a plain request tagged with the current SearchType or as a map of
 * advanced options built by getAdvancedSearchMap. Results become Content, are sorted by the user's
 * sort setting in renderContentList, and replace the inherited contentList. The loading flag kept
 * by renderLoading gates refresh() and metadata requests. init() must run before the other
 * methods, because it sets config and the search type.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SearchType;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.Choice;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.MultipleChoiceItem;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchPrediction;
import be.jalrato.daisyonlineandroid.app.core.model.search.SearchSuggestion;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.AdvancedSearchResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetSearchSuggestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;

import com.annimon.stream.Stream;
import com.google.gson.Gson;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SearchController extends RequestActionsController implements ISearchController {

    /**
     * Number of recent searches shown; older entries are cut off after sorting newest first.
     */
    private static final int MAX_HISTORY_SIZE = 5;

    public interface UIHandler extends RequestActionsController.UIHandler {

        void renderQuery(String query);

        void renderLoading(boolean loading);

        void renderContentList(List<Content> contentList, Layout layout);

        void renderNrResults(int nrResults);

        void renderNoContentFound();

        void renderError(int error);

        void renderSearchError(int error);

        void renderSearchPredictions(List<SearchPrediction> searchPredictions, SearchType searchType);

        void renderSearchType(SearchType searchType);

        void renderRecentSearches(List<SearchSuggestion> recentSearches);

        void renderSortSettings(SortType currentSortType, SortType[] sortTypes);

        void renderAdvancedSearchMenu();

        void renderAdvancedSearchOptions(List<SearchType> searchTypes, SearchType selectedType);

        void renderAdvancedSearch();

        void renderServerMessage(String message);

        void renderDetails();

        @Override
        void renderInfo(String info);

        @Override
        void renderPending(String message, boolean pending, Action action);
    }

    /**
     * Kept apart from the one given to the superclass so the search-specific render calls can be
     * reached.
     */
    private final UIHandler uiHandler;

    /**
     * Last query searched or set; an empty string means there is nothing to search or refresh.
     */
    private String query = "";
    /**
     * KEYWORD when the config supports advanced search, otherwise SIMPLESEARCH; both are set in
     * init().
     */
    private SearchType searchType;
    /**
     * Search types offered in the advanced search menu; only assigned when advanced search is
     * supported.
     */
    private List<SearchType> searchTypes;
    /**
     * True while a search or options request is in flight; only changed through renderLoading.
     */
    private boolean loading;
    private Config config;
    /**
     * Advanced search questions with the user's choices; fetched once, then reused and replaced by
     * AdvancedSearchSelection events.
     */
    private List<MultipleChoiceItem> multipleChoiceItems;
    /**
     * Id of the first input question of the advanced search options; used as the map key for the
     * query text.
     */
    private String advancedSearchId = "";

    private int advancedSearchSelectionDisposable = 0;
    private int advancedSearchResetDisposable = 1;
    /**
     * Key under which the prediction subscription is registered with addSingleDisposable.
     */
    private int searchPredictionDisposable = 2;

    /**
     * Maps each sort option to its comparator; its keys are also the choices offered in the sort
     * settings.
     */
    private final Map<SortType, Comparator<Content>> comparatorMap = new HashMap<>();


    /**
     * RxBus event carrying the user's advanced search choices; the handler registered in init()
     * stores them and searches again.
     */
    public static class AdvancedSearchSelection {

        private final List<MultipleChoiceItem> multipleChoiceItems;

        public AdvancedSearchSelection(List<MultipleChoiceItem> multipleChoiceItems) {
            this.multipleChoiceItems = multipleChoiceItems;
        }
    }

    /**
     * RxBus event without payload; init() registers a handler for it.
     */
    public static class AdvancedSearchReset {

        public AdvancedSearchReset() {
        }
    }


    public SearchController(Context context, SearchController.UIHandler uiHandler) {
        super(context, uiHandler);
        this.uiHandler = uiHandler;
        // Must come after the superclass constructor, since init() registers through inherited
        // helpers and reads config.
        init();
    }

    @Override
    protected void destroy() {
        super.destroy();

        // Drops a query still waiting in the Cache, so a later controller does not pick it up.
        Cache.remove(Key.SEARCH_QUERY);
    }

    @Override
    protected void stop() {
        super.stop();

        // Clears the loading flag as well as the spinner, so refresh() is not blocked after the
        // screen comes back.
        renderLoading(false);
    }

    @Override
    protected void resume() {
        super.resume();

        // Removing the entry consumes it, so a query handed in through the Cache is searched only
        // once.
        String searchQuery = (String) Cache.remove(Key.SEARCH_QUERY);
        if (!TextUtils.isEmpty(searchQuery)) {
            query = searchQuery;
            uiHandler.renderQuery(query);
            search(query);
        }
    }

    /**
     * Redraws the whole screen from the controller's fields, e.g. after the view is recreated.
     */
    public void initialize() {
        updateRecentSearches();

        uiHandler.renderLoading(loading);
        uiHandler.renderQuery(query);
        // Sorts the current list by the current sort setting before it is shown.
        renderContentList(contentList);

        if (config.supportsAdvancedSearch()) {
            uiHandler.renderSearchType(searchType);
        }

        if (config.supportsExtendedAdvancedSearch()) {
            uiHandler.renderAdvancedSearchMenu();
        }
    }

    /**
     * Shows the extended advanced search options, either from the items already loaded or after
     * fetching them once from the service.
     */
    public void requestAdvancedSearchOptions() {
        if (config.supportsExtendedAdvancedSearch()) {
            renderLoading(true);

            dispose();

            // Items already loaded are reused without a new request.
            if (multipleChoiceItems != null && !multipleChoiceItems.isEmpty()) {
                renderLoading(false);

                Cache.put(Key.ADVANCED_SEARCH_ITEMS, multipleChoiceItems);

                uiHandler.renderAdvancedSearch();
            } else {
                // Assigned before the request, so if the request fails the list stays empty and
                // the next call retries.
                multipleChoiceItems = new ArrayList<>();

                DisposableUtil.addToComposite(service.getAdvancedSearchOptions(session), getCompositeDisposable()).subscribe(response -> {
                    if (!response.inputQuestions.isEmpty()) {
                        // Only the first input question is kept; its id becomes the key for the
                        // query text.
                        advancedSearchId = response.inputQuestions.get(0).id;
                    }

                    for (AdvancedSearchResponse.MultipleChoiceQuestion mcq : response.multipleChoiceQuestions) {
                        multipleChoiceItems.add(new MultipleChoiceItem(mcq));
                    }

                    renderLoading(false);

                    // The items are handed over through the Cache before the advanced search
                    // screen is rendered.
                    Cache.put(Key.ADVANCED_SEARCH_ITEMS, multipleChoiceItems);

                    uiHandler.renderAdvancedSearch();
                }, e -> {
                    renderLoading(false);

                    uiHandler.renderSearchError(R.string.advanced_search_options_error_message);
                });
            }
        }
    }

    public void search() {
        if (!TextUtils.isEmpty(query)) {
            search(query);
        }
    }

    /**
     * Search for a query string.
     * When advanced search options are selected, they are sent along with the query.
     *
     * @param query The string to search for.
     */
    public void search(String query) {
        // Sets the current query, records it in the history and sends it to the service, rendering
        // either a server message or the sorted results.
        dispose();

        this.query = query;
        
        renderLoading(true);

        // Offline: shows the error and stops before anything is saved to the history.
        if (!networkManager.online()) {
            uiHandler.renderSearchError(R.string.error_no_internet);
            renderLoading(false);

            return;
        }

        SearchSuggestion searchSuggestion = new SearchSuggestion(session.getUser(), "book_search", query, searchType);
        // Saved before the request is sent, so the query appears in the history even if the search
        // fails.
        DatabaseManager.getInstance().createOrUpdate(searchSuggestion);

        Map<String, String> advancedSearchMap = getAdvancedSearchMap(query);

        AnalyticsManager.getInstance().log("search query", query, "lydhor");

        Single<Pair<List<be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse.ContentItem>, String>> search;

        // A non-null map means some advanced choices are selected; the query text then travels
        // inside the map and searchType is not sent.
        if (advancedSearchMap != null) {
            AnalyticsManager.getInstance().log("search options", new Gson().toJson(advancedSearchMap), "lydhor");
            search = service.searchContent(session, advancedSearchMap);
        } else {
            search = service.searchContent(session, query, searchType);
        }

        DisposableUtil.addToComposite(search, getCompositeDisposable()).subscribe(response -> {
            // A server message takes precedence over any content list in the same response.
            if (response.second != null) {
                uiHandler.renderServerMessage(response.second);

                renderLoading(false);
            } else if (response.first != null) {
                contentList = Stream.of(response.first)
                        .map(be.jalrato.daisyonlineandroid.app.core.model.content.Content::new)
                        .toList();

                renderContentList(contentList);

                if (contentList.isEmpty()) {
                    renderNoContentFound();
                }

                renderLoading(false);

            }
        }, e -> {
            e.printStackTrace();

            renderLoading(false);

            uiHandler.renderSearchError(R.string.search_error_message);
        });

        // Runs as soon as the request is subscribed, not after results arrive.
        updateRecentSearches();
    }

    /**
     * Fetches predictions for partly typed text and renders them with the current search type; an
     * empty query shows the recent searches instead.
     */
    public void predictSearch(String query) {
        if (config.supportsSearchPrediction()) {
            if (networkManager.online() && !TextUtils.isEmpty(query)) {
                // Subscription starts 300 ms after the call and is stored under
                // searchPredictionDisposable; errors are only printed.
                addSingleDisposable(
                        searchPredictionDisposable,
                        ServiceManager.getInstance().getSearchPredictions(session, query).delaySubscription(300, TimeUnit.MILLISECONDS).subscribe(getSearchSuggestionsResponse -> {
                            GetSearchSuggestionsResponse.MultipleChoiceQuestion choices = getSearchSuggestionsResponse.multipleChoiceQuestion;
                            if (choices != null) {
                                List<SearchPrediction> searchPredictions = Stream
                                        .of(choices.choices)
                                        .map(SearchPrediction::new)
                                        .toList();

                                uiHandler.renderSearchPredictions(
                                        searchPredictions,
                                        searchType
                                );
                            }
                        }, Throwable::printStackTrace)
                );
            } else if (TextUtils.isEmpty(query)) {
                // Offline with a non-empty query, neither branch runs and nothing is rendered.
                updateRecentSearches();
            }
        }
    }

    /**
     * Runs the last query again unless a request is already loading; with no query it only clears
     * the loading state.
     */
    public void refresh() {
        if (!loading) {
            if (!TextUtils.isEmpty(query)) {
                search(query);
            } else {
                renderLoading(false);
            }
        }
    }

    /**
     * Handles the screen's menu actions and returns true when an action is consumed.
     */
    public boolean processMenuOption(int action) {
        if (action == R.id.switch_layout) {
            // Moves to the next layout, stores it as the system bookshelf layout and redraws the
            // list in that layout.
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);

            AnalyticsManager.getInstance().log("layout change", layout.name(), "lydhor");

            renderContentList(contentList);

            if (contentList.isEmpty()) {
                renderNoContentFound();
            }

            return true;
        } else if (action == R.id.search_advanced) {
            uiHandler.renderAdvancedSearchOptions(searchTypes, searchType);

            return true;
        } else if (action == R.id.search_advanced_extended) {
            requestAdvancedSearchOptions();

            return true;
        } else if (action == R.id.sort_options) {
            // The current choice is resolved from the user's settings, with the server's default
            // sort type as the fallback.
            SortType currentSortType = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(), session.getServer().getDefaultSortType());

            uiHandler.renderSortSettings(
                    currentSortType,
                    getSortTypes()
            );
        }

        // Reached by unknown actions and also by sort_options, which renders the sort settings but
        // still returns false.
        return false;
    }

    public void setSelectedSortingMethod(SortType sortType) {
        // Stored in the user's settings; renderContentList reads it back through
        // Comparators.getSortType and re-sorts.
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.BOOKSHELF_SORT, sortType);

        renderContentList(contentList);
    }

    public void details(Content content) {
        renderDetails(content);
    }

    /**
     * Changes the type and searches again, but only if a query is already set.
     */
    public void setSearchType(SearchType type) {
        searchType = type;

        uiHandler.renderQuery(query);

        search();
    }

    public void processQueryFocused() {
        uiHandler.renderQuery(query);
    }

    /**
     * Stores the text without searching; search() or refresh() uses it later.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Deletes only this user's "book_search" entries, leaving other suggestion types untouched.
     */
    public void clearHistory() {
        Map<String, Object> filters = new HashMap<>();
        filters.put("user", session.getUser().getId());
        filters.put("search_suggestion_type", "book_search");

        DatabaseManager.getInstance().deleteEquals(SearchSuggestion.class, filters);

        updateRecentSearches();
    }

    /* Actions */
    @Override
    protected boolean allowMetadataRequest() {
        // Metadata requests are refused while a search is loading.
        return !loading;
    }

    /* Private */
    private void init() {
        /* Sort options */
        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        // Only title and author sorting are offered; any other sort type leaves the list unsorted
        // in renderContentList.
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);

        addRxBusDisposable(RxBus.getInstance().register(AdvancedSearchSelection.class, event -> {
            multipleChoiceItems = event.multipleChoiceItems;

            // search() does nothing here if no query has been entered yet.
            search();
        }));

        addRxBusDisposable(RxBus.getInstance().register(AdvancedSearchReset.class, event -> {

        }));

        config = Application.getInstance().getConfig();

        if (config.supportsAdvancedSearch()) {
            searchType = SearchType.KEYWORD;
            // Every search type except SIMPLESEARCH, in enum declaration order.
            searchTypes = Stream.of(Arrays.asList(SearchType.values())).filter(type -> type != SearchType.SIMPLESEARCH).toList();
        } else {
            searchType = SearchType.SIMPLESEARCH;
        }
    }

    /**
     * Builds the request map for extended advanced search, or returns null to fall back to a plain
     * search.
     */
    private Map<String, String> getAdvancedSearchMap(String searchQuery) {
        if (!config.supportsExtendedAdvancedSearch()) {
            return null;
        }

        if (!TextUtils.isEmpty(advancedSearchId) && multipleChoiceItems != null) {
            // A LinkedHashMap keeps the query entry first, ahead of the choice entries in item
            // order.
            Map<String, String> options = new LinkedHashMap<>();
            options.put(advancedSearchId, searchQuery);

            for (MultipleChoiceItem option : multipleChoiceItems) {
                String multipleChoiceId = option.getId();
                StringBuilder selection = new StringBuilder();

                for (Choice choice : option.getChoices()) {
                    // Choices with an empty id are skipped even when selected.
                    if (choice.isSelected() && !choice.getId().equals("")) {
                        // Selected ids are joined with ';'; e.g. choices "a" and "b" of item
                        // "genre" give "genre" -> "a;b".
                        if (selection.length() > 0) {
                            selection.append(";");
                        }

                        selection.append(choice.getId());
                    }
                }

                if (selection.length() > 0) {
                    options.put(multipleChoiceId, selection.toString());
                }
            }

            // Size 1 means only the query entry is present, so no choice is selected and null is
            // returned. For example, id "q1", query "cats" and one item "genre" with "a" and "b"
            // selected give {q1=cats, genre=a;b}.
            if (options.size() > 1) {
                return options;
            }
        }

        return null;
    }

    /**
     * Lists the sort options in HashMap iteration order, which may differ from the insertion order
     * in init().
     */
    private SortType[] getSortTypes() {
        SortType[] sortTypes = new SortType[comparatorMap.size()];

        int i = 0;
        for (SortType sortType : comparatorMap.keySet()) {
            sortTypes[i] = sortType;
            i++;
        }

        return sortTypes;
    }

    private void updateRecentSearches() {
        // History is shown when predictions are unsupported or the query is empty, because
        // otherwise the prediction list fills that space.
        if (!config.supportsSearchPrediction() || TextUtils.isEmpty(query)) {
            Map<String, Object> filters = new HashMap<>();
            filters.put("user", session.getUser().getId());
            filters.put("search_suggestion_type", "book_search");

            List<SearchSuggestion> recentSuggestions = DatabaseManager.getInstance().queryEquals(SearchSuggestion.class, filters);

            Collections.sort(recentSuggestions, new Comparator<SearchSuggestion>() {
                @Override
                public int compare(SearchSuggestion search1, SearchSuggestion search2) {
                    // Reversed comparison: later lastUsed sorts first, so the newest searches come
                    // first.
                    if (search1.getLastUsed().before(search2.getLastUsed())) {
                        return 1;
                    } else if (search1.getLastUsed().after(search2.getLastUsed())) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // Keeps the five newest entries.
            while (recentSuggestions.size() > MAX_HISTORY_SIZE) {
                recentSuggestions.remove(recentSuggestions.size() - 1);
            }

            uiHandler.renderRecentSearches(recentSuggestions);
        }
    }

    /* Private render actions */
    private void renderDetails(Content content) {
        // The content is handed to the details screen through the Cache before that screen is
        // rendered.
        Cache.put(Key.DETAIL_CONTENT, content);
        
        uiHandler.renderDetails();
    }

    /**
     * Sorts a copy of the list and stores it as contentList, so later redraws start from the
     * sorted order.
     */
    private void renderContentList(List<Content> contentList) {
        SortType sortType = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(), session.getServer().getDefaultSortType());
        Comparator<Content> comparator = comparatorMap.get(sortType);
        List<Content> sortedList = new ArrayList<>(contentList);
        // No comparator is found when the stored sort type is not in comparatorMap; the list then
        // keeps the server's order.
        if (comparator != null) {
            Collections.sort(sortedList, comparator);
        }
        this.contentList = sortedList;

        uiHandler.renderContentList(sortedList, layout);
        uiHandler.renderNrResults(contentList.size());
    }

    private void renderNoContentFound() {
        uiHandler.renderNoContentFound();
    }

    private void renderLoading(boolean loading) {
        // Stores the flag before rendering, so refresh() and allowMetadataRequest see the same
        // state as the UI.
        this.loading = loading;

        uiHandler.renderLoading(this.loading);
    }
}
