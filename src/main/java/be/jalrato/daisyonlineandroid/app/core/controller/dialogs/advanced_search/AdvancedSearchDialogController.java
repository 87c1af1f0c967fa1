/*
 * Drives the advanced-search dialog. The constructor takes the cached multiple-choice items, and
 * the dialog edits a list built from a MultipleChoiceItem.copy of each one. The result leaves only
 * through the RxBus: done posts the whole list as an AdvancedSearchSelection and returns to the
 * search screen, while cancel returns without posting anything. reset clears every choice,
 * re-renders the list and posts AdvancedSearchReset.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.advanced_search;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.SearchController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAdvancedSearchController;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.Choice;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.MultipleChoiceItem;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdvancedSearchDialogController extends BaseController implements IAdvancedSearchController {

    private final UIHandler uiHandler;

    /**
     * Never null after construction; it is empty when the cache held no items.
     */
    private List<MultipleChoiceItem> multipleChoiceItems;

    public AdvancedSearchDialogController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    private void init() {
        // remove rather than get, so the cached items are consumed once; a second dialog opened
        // without caching them again starts with an empty list.
        List<MultipleChoiceItem> items = Cache.remove(Key.ADVANCED_SEARCH_ITEMS);

        multipleChoiceItems = new ArrayList<>();
        if (items != null) {
            for (MultipleChoiceItem item : items) {
                multipleChoiceItems.add(MultipleChoiceItem.copy(item));
            }
        }
    }

    @Override
    public void initialize() {
        // Passes the same list instance that done later posts and reset later clears.
        uiHandler.renderAdvancedSearchMultipleChoiceItems(multipleChoiceItems);
    }

    @Override
    public void done() {
        RxBus.getInstance().post(new SearchController.AdvancedSearchSelection(multipleChoiceItems));
        uiHandler.renderSearch();
    }

    @Override
    public void cancel() {
        uiHandler.renderSearch();
    }

    @Override
    public void reset() {
        // Only the selected flags change; the items and their choices stay in place, so the same
        // list can be rendered again right after.
        Iterator<MultipleChoiceItem> iterator = multipleChoiceItems.iterator();
        while (iterator.hasNext()) {
            List<Choice> choices = iterator.next().getChoices();
            for (Choice choice : choices) {
                choice.setSelected(false);
            }
        }

        uiHandler.renderAdvancedSearchMultipleChoiceItems(multipleChoiceItems);
        RxBus.getInstance().post(new SearchController.AdvancedSearchReset());
    }

    public interface UIHandler {
        void renderSearch();

        void renderAdvancedSearchMultipleChoiceItems(List<MultipleChoiceItem> multipleChoiceItems);
    }
}
