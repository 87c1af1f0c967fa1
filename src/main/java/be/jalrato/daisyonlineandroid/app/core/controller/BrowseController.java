/*
 * Lets the user browse the service's category tree. The root list of book lists is requested
 * first, selecting one requests its items and shows them as content, and the back button returns
 * to earlier levels. currentCategory holds the level on screen and backStack the levels left
 * behind, and each level draws itself through the UI handler with the current layout. Requests use
 * the inherited service and session and are added to the inherited composite disposable, while
 * renderLoading keeps isLoading and the spinner in step.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import com.annimon.stream.Stream;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class BrowseController extends RequestActionsController implements IBrowseController {

    /**
     * Maps each sort type to its comparator; init() registers four entries.
     */
    private final Map<SortType, Comparator<Content>> comparatorMap;
    private final BrowseController.UIHandler uiHandler;
    /**
     * The level on screen; null until the root list arrives.
     */
    private Category currentCategory;
    /**
     * Levels left behind by selections, most recent on top, popped by the back button.
     */
    private Stack<Category> backStack;
    private boolean isInitialized;
    /**
     * Mirrors what was last sent to uiHandler.renderLoading, so initialize can restore the spinner
     * and loadData can skip a second request.
     */
    private boolean isLoading;

    public BrowseController(Context context, BrowseController.UIHandler uiHandler) {
        super(context, uiHandler);
        this.uiHandler = uiHandler;
        comparatorMap = new HashMap<>();
        init();
    }

    @Override
    protected void stop() {
        super.stop();
        renderLoading(false);
    }

    /**
     * The first call requests the root list; later calls redraw the held level, or request again
     * if none is held, and then restore the spinner state.
     */
    public void initialize() {
        if (isInitialized) {
            if (currentCategory != null) {
                currentCategory.render(uiHandler, layout);
            } else {
                loadData();
            }
            renderLoading(isLoading);
        } else {
            loadData();
            isInitialized = true;
        }
    }

    /**
     * Handles only the switch-layout item: the rotated layout is saved as the bookshelf setting,
     * logged, and applied to the level on screen. Any other item returns false so the caller can
     * handle it.
     */
    public boolean processMenuOption(int position) {
        if (position == R.id.switch_layout) {
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
            AnalyticsManager.getInstance().log("layout change", layout.name(), "lydhor");
            if (currentCategory != null) {
                currentCategory.render(uiHandler, layout);
            }
            return true;
        }
        return false;
    }

    @Override
    public void details(Content content) {
        // The content is handed to the detail screen through the shared cache under
        // DETAIL_CONTENT, since renderDetails takes no argument.
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    @Override
    public void select(BookList bookList) {
        processCategorySelected(bookList);
    }

    /**
     * Returns false when no level is left, so the caller can handle back itself. Example: from the
     * root, selecting A leaves [root]; back pops root and returns true, and a second back finds
     * the stack empty and returns false.
     */
    public boolean onBackButtonPressed() {
        if (!backStack.isEmpty()) {
            // The inherited dispose() runs and loading is switched off before the previous level
            // is restored, since a selection request may still be pending.
            dispose();
            renderLoading(false);
            currentCategory = backStack.pop();
            if (currentCategory != null) {
                currentCategory.render(uiHandler, layout);
            }
            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------------------------------------
    // Private Methods
    // -----------------------------------------------------------------------------------------------

    private void init() {
        backStack = new Stack<>();
        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_LAST_USED, Comparators.LAST_USED_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_ADDED_DATE, Comparators.DATE_COMPARATOR);
    }

    private void loadData() {
        if (!isLoading) {
            renderLoading(true);
            // When offline, the spinner set just above is cleared and the offline view is shown,
            // with no request made.
            if (networkManager.online()) {
                requestCategories();
            } else {
                renderLoading(false);
                uiHandler.renderOffline();
            }
        }
    }

    private void requestCategories() {
        renderLoading(true);
        DisposableUtil.addToComposite(service.getBrowseList(session), getCompositeDisposable())
                .subscribe(
                        response -> {
                            renderLoading(false);
                            // The root level has no name; each choice of the response's
                            // multiple-choice question becomes one BookList.
                            currentCategory = new BookListCategory(null, Stream.of(response.multipleChoiceQuestion.choices).map(BookList::new).toList());
                            currentCategory.render(uiHandler, layout);
                        },
                        e -> {
                            renderLoading(false);
                            uiHandler.renderError(R.string.content_discovery_error_content_failed);
                        });
    }

    private void processCategorySelected(BookList bookList) {
        renderLoading(true);

        // The level being left is pushed before the request, so it stays on the stack even when
        // the request fails or returns nothing; back then redraws that same level.
        backStack.push(currentCategory);

        DisposableUtil.addToComposite(
                service.getBrowseList(session, bookList.getId())
                        .map(response -> {
                            // Inside map, each choice's id and label text become a Content for the
                            // session's user, and the new level is named after the selected book
                            // list.
                            List<Content> contentList = Stream.of(response.multipleChoiceQuestion.choices)
                                    .map(choice -> new Content(choice.id, choice.label.text, session.getUser()))
                                    .toList();
                            return new ContentCategory(bookList.getLabel(), contentList);
                        }),
                getCompositeDisposable())
                .subscribe(
                        category -> {
                            // An empty result shows the empty-list view and leaves currentCategory
                            // unchanged.
                            if (category.contentList.isEmpty()) {
                                renderLoading(false);
                                uiHandler.renderEmptyList();
                            } else {
                                // The inherited contentList is set to the new items before they
                                // are drawn.
                                contentList = category.getContentList();
                                renderLoading(false);
                                currentCategory = category;
                                currentCategory.render(uiHandler, layout);
                            }
                        },
                        e -> {
                            renderLoading(false);
                            uiHandler.renderError(R.string.content_discovery_error_content_failed);
                        });
    }

    /**
     * Spinner changes in this class go through here, so isLoading matches what the UI was last
     * told.
     */
    private void renderLoading(boolean isLoading) {
        this.isLoading = isLoading;
        uiHandler.renderLoading(isLoading);
    }

    // -----------------------------------------------------------------------------------------------
    // Inner Classes & Interfaces
    // -----------------------------------------------------------------------------------------------

    public static class ContentCategory extends Category {

        private final List<Content> contentList;

        public ContentCategory(String name, List<Content> contentList) {
            super(name);
            this.contentList = contentList;
        }

        public List<Content> getContentList() {
            return contentList;
        }

        /**
         * Content levels are drawn with the layout, so a layout switch changes how they are shown.
         */
        @Override
        public void render(UIHandler handler, Layout layout) {
            handler.render(this, layout);
        }
    }

    public static class BookListCategory extends Category {

        private final List<BookList> bookLists;

        public BookListCategory(String name, List<BookList> bookLists) {
            super(name);
            this.bookLists = bookLists;
        }

        public List<BookList> getBookLists() {
            return bookLists;
        }

        /**
         * Book-list levels are drawn without the layout, so a layout switch redraws them
         * unchanged.
         */
        @Override
        public void render(UIHandler handler, Layout layout) {
            handler.render(this);
        }
    }

    /**
     * One navigation level with an optional name, null for the root. Each subclass picks the
     * UIHandler overload that draws it.
     */
    public static abstract class Category {

        protected String name;

        public Category(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public abstract void render(UIHandler handler, Layout layout);
    }

    public interface UIHandler extends RequestActionsController.UIHandler {

        void renderOffline();

        void renderLoading(boolean show);

        void renderDetails();

        void render(BookListCategory category);

        void render(ContentCategory category, Layout layout);

        /**
         * Receives a string resource id, such as content_discovery_error_content_failed.
         */
        void renderError(int error);

        void renderEmptyList();
    }
}
