/*
 * Drives the bookshelf sort-and-filter dialog. The constructor takes the starting category filter
 * from the cache and the starting sort type from the current user's settings, falling back to the
 * server's default sort type. initialize() asks the UI to draw categories, only when the app
 * config supports bookshelf filtering, and then the sort options. The setters record the user's
 * picks, and positive() publishes both picks on the RxBus as two separate events.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookshelf_filter;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.CategoryFilter;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

public class BookShelfSortController extends BaseController {

    private final UIHandler uiHandler;

    /**
     * Stays null when no session or user exists at construction; renderSortingOptions then draws
     * nothing, and positive() posts a SortMethodSelected carrying null.
     */
    private SortType currentSortType;
    private CategoryFilter categoryFilter;

    public BookShelfSortController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    /**
     * Posts the sort event before the category event, and each one carries whatever value was last
     * stored.
     */
    public void positive() {
        RxBus.getInstance().post(new SortMethodSelected(currentSortType));
        RxBus.getInstance().post(new CategoryFilterMethodSelected(categoryFilter));
    }

    public void setSortType(SortType sortType) {
        this.currentSortType = sortType;
    }

    public void setCategoryFilter(CategoryFilter categoryFilter) {
        this.categoryFilter = categoryFilter;
    }

    private void init() {

        // Uses the filter cached under FILTER_CATEGORY, or CategoryFilter.DEFAULT when that is
        // absent.
        this.categoryFilter = Cache.remove(Key.FILTER_CATEGORY, CategoryFilter.DEFAULT);

        if(SessionManager.getInstance().getCurrent() != null && SessionManager.getInstance().getCurrent().getUser() != null) {
            // The guard checks the session and user but not getServer(), so the session's server
            // must also be non-null here.
            this.currentSortType = SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.BOOKSHELF_SORT, SortType.class,
                    SessionManager.getInstance().getCurrent().getServer().getDefaultSortType());
        }
    }

    private void renderSortingOptions() {
        if(currentSortType != null) {
            uiHandler.renderSortingOptions(currentSortType);
        }
    }

    private void renderCategories() {

        if(SessionManager.getInstance().getCurrent() != null && SessionManager.getInstance().getCurrent().getUser() != null) {

            List<CategoryFilter> categories = new ArrayList<>();
            // DEFAULT is added before the sorted list, so it stays first whatever its name.
            categories.add(CategoryFilter.DEFAULT);

            // Example: contents with categories "Poetry", "Novel", "Novel" and null give two
            // filters, "Novel" then "Poetry"; the null is dropped and distinct() removes the exact
            // duplicate. Each filter's predicate matches content case-insensitively, so "novel"
            // and "Novel" would still become two entries.
            categories.addAll(Stream.of(SessionManager.getInstance().getCurrent().getUser().getContentList())
                    .filter(content -> content.getTranslatedCategory() != null)
                    .map(Content::getTranslatedCategory)
                    .distinct()
                    .map(s -> new CategoryFilter(s, content -> {
                        String category = content.getTranslatedCategory();
                        if (category == null) {
                            return false;
                        }
                        return category.equalsIgnoreCase(s);
                    })).sortBy(CategoryFilter::getName)
                    .toList());

            uiHandler.renderCategories(categories, categoryFilter);
        }
    }

    /**
     * Rendering relies on state the constructor already loaded; categories are drawn before the
     * sort options.
     */
    public void initialize() {
        if(Application.getInstance().getConfig().supportsBookshelfFiltering()) {
            renderCategories();
        }
        renderSortingOptions();
    }

    public interface UIHandler {
        void renderSortingOptions(SortType sortType);
        void renderCategories(List<CategoryFilter> categories, CategoryFilter selected);
    }

    public static class SortMethodSelected {

        private final SortType sortType;

        public SortMethodSelected(SortType sortType) {
            this.sortType = sortType;
        }

        public SortType getSortType() {
            return sortType;
        }
    }

    public static class CategoryFilterMethodSelected {

        private final CategoryFilter filter;

        public CategoryFilterMethodSelected(CategoryFilter filter) {
            this.filter = filter;
        }

        public CategoryFilter getFilter() {
            return filter;
        }
    }
}
