/*
 * Lets the user walk the service's book-list tree down to lists of content. The root book lists
 * are requested first. Selecting one asks the service what it holds: either a reference to a
 * content list, which a second request fetches and shows as content, or a further level of book
 * lists. currentCategory holds the level on screen and backStack the levels left behind, so back
 * returns up the tree; each level draws itself through the UI handler. renderLoading keeps
 * isLoading and the spinner in step, and each request is added to the inherited composite
 * disposable.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Stack;

public class ContentDiscoveryController extends RequestActionsController implements IContentDiscoveryController {

    private final UIHandler uiHandler;
    /**
     * The level on screen; null until the root book lists arrive.
     */
    private Category currentCategory;
    /**
     * Levels left behind, most recent on top. Example: root, then A, then its sublist A1 leaves
     * [root, A]; back shows A, and back again shows root.
     */
    private Stack<Category> backStack;
    /**
     * The first initialize() loads data. Later calls redraw the state already held, requesting
     * again only while no category is held.
     */
    private boolean isInitialized;
    /**
     * The last value sent to the spinner. loadData uses it to avoid a second request, and
     * initialize uses it to restore the spinner.
     */
    private boolean isLoading;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    public ContentDiscoveryController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
        this.uiHandler = uiHandler;
        init();
    }

    // ------------------------------------------------------------------------
    // Public Methods
    // ------------------------------------------------------------------------

    @Override
    protected void stop() {
        super.stop();
        renderLoading(false);
    }

    public void initialize() {
        // On the redraw path, renderLoading(isLoading) at the end restores the spinner when a
        // request was still running.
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
     * Only the switch-layout item is handled: the rotated layout is stored as the bookshelf
     * setting, logged and applied to the level on screen. Other items return false.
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

    /**
     * Render a detail screen with {@code content}.
     *
     * @param content
     */
    @Override
    public void details(Content content) {
        // The content reaches the detail screen through the shared cache, since renderDetails
        // takes no argument.
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    /**
     * Select the category and trigger requesting the content.
     *
     * @param bookList
     */
    @Override
    public void select(BookList bookList) {
        processCategorySelected(bookList);
    }

    /**
     * Process back button press.
     *
     * @return <code>false</code> if there are no categories to navigate back.
     */
    public boolean onBackButtonPressed() {
        // A request from the level being left may still be running, so the inherited dispose() is
        // called and the spinner cleared before the previous level is restored.
        if (!backStack.isEmpty()) {
            dispose();
            renderLoading(false);
            currentCategory = backStack.pop();
            // A null entry on the stack is restored but not drawn.
            if (currentCategory != null) {
                currentCategory.render(uiHandler, layout);
            }
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------------

    private void init() {
        backStack = new Stack<>();
    }

    private void loadData() {
        // While a request is loading, repeated calls do nothing.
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
        DisposableUtil.addToComposite(service.getBookLists(session), getCompositeDisposable())
                .subscribe(
                        response -> {
                            renderLoading(false);
                            // A response without a question yields an empty root level rather than
                            // an error.
                            List<GetQuestionsResponse.Choice> choices = Optional.ofNullable(response.multipleChoiceQuestion)
                                    .map(question -> question.choices)
                                    .orElse(new ArrayList<>());
                            // The root level has no name; each choice becomes one BookList.
                            currentCategory = new BookListCategory(null, Stream.of(choices).map(BookList::new).toList());
                            currentCategory.render(uiHandler, layout);
                        },
                        e -> {
                            renderLoading(false);
                            uiHandler.renderError(R.string.content_discovery_error_content_failed);
                        });
    }

    /**
     * Second step of a selection whose response referenced a content list. The spinner set by
     * processCategorySelected stays on until this request ends.
     */
    private void requestContent(String label, String contentListRef) {
        DisposableUtil.addToComposite(service.requestContentList(session, contentListRef), getCompositeDisposable())
                .subscribe(
                        list -> {
                            // A null or empty list shows the empty-list view, and currentCategory
                            // stays on the pushed level, so back redraws it.
                            if (list == null || list.isEmpty()) {
                                renderLoading(false);
                                uiHandler.renderEmptyList();
                            } else {
                                renderLoading(false);
                                // Each returned item becomes a Content. The inherited contentList
                                // and the new level, named after the selected category's label,
                                // both hold these items.
                                contentList = Stream.of(list).map(Content::new).toList();
                                currentCategory = new ContentCategory(label, contentList);
                                currentCategory.render(uiHandler, layout);
                            }
                        },
                        e -> {
                            renderLoading(false);
                            uiHandler.renderError(R.string.content_discovery_error_content_failed);
                        });
    }

    private void processCategorySelected(BookList bookList) {
        renderLoading(true);

        // Pushed before any request, so a failure or empty result still leaves this level on the
        // stack.
        backStack.push(currentCategory);

        // Logged before the request, so a selection is counted even when the request fails.
        AnalyticsManager.getInstance().log("category selected", bookList.getLabel(), "lydhor");

        DisposableUtil.addToComposite(service.getBookListContent(session, bookList.getId()), getCompositeDisposable())
                .subscribe(
                        response -> {
                            // A category either references a content list or holds subcategories.
                            String contentListRef = response.contentListRef;
                            // Example: a non-empty contentListRef leads to requestContent and
                            // keeps the spinner on; with an empty or null ref, the response's
                            // choices become the next book-list level.
                            if (!TextUtils.isEmpty(contentListRef)) {
                                requestContent(bookList.getLabel(), contentListRef);
                            } else {
                                // The spinner is cleared before the checks, so both error paths
                                // below also leave it off.
                                renderLoading(false);

                                GetQuestionsResponse.MultipleChoiceQuestion multipleChoiceQuestion = response.multipleChoiceQuestion;
                                // A missing question or choices list is shown as a load error,
                                // leaving currentCategory on the pushed level.
                                if (multipleChoiceQuestion == null) {
                                    uiHandler.renderError(R.string.content_discovery_error_content_failed);
                                    return;
                                }

                                List<GetQuestionsResponse.Choice> choices = multipleChoiceQuestion.choices;
                                if (choices == null) {
                                    uiHandler.renderError(R.string.content_discovery_error_content_failed);
                                    return;
                                }

                                List<BookList> bookLists = Stream.of(choices).map(BookList::new).toList();
                                // The new level is named after the selected book list.
                                currentCategory = new BookListCategory(bookList.getLabel(), bookLists);
                                currentCategory.render(uiHandler, layout);
                            }
                        },
                        e -> {
                            renderLoading(false);
                            uiHandler.renderError(R.string.content_discovery_error_content_failed);
                        });
    }

    /**
     * Spinner changes in this class go through here, keeping isLoading in step with the UI.
     */
    private void renderLoading(boolean isLoading) {
        this.isLoading = isLoading;
        uiHandler.renderLoading(isLoading);
    }

    // ------------------------------------------------------------------------
    // Inner Interfaces & Classes
    // ------------------------------------------------------------------------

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
         * Content levels use the layout; book-list levels ignore it.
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

        @Override
        public void render(UIHandler handler, Layout layout) {
            handler.render(this);
        }
    }

    /**
     * A navigation level with an optional name, null for the root; each subclass chooses its
     * UIHandler overload.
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

    /**
     * Callbacks the controller drives; renderError receives a string resource id.
     */
    public interface UIHandler extends RequestActionsController.UIHandler {

        void renderOffline();

        void renderLoading(boolean show);

        void renderDetails();

        void render(BookListCategory category);

        void render(ContentCategory category, Layout layout);

        void renderError(int error);

        void renderEmptyList();
    }
}
