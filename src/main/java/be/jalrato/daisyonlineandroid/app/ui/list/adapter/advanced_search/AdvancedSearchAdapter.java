/*
 * Feeds a multi-type advanced search list, where each row's view type picks both its layout and
 * its view holder class. getLayoutResource and createViewHolder must agree on the same three
 * cases: -1 for an empty placeholder row, and the values of
 * AdvancedSearchViewType.MULTIPLE_CHOICE_ITEM and CHOICE. Adding a new type means extending both
 * methods.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.advanced_search;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAdvancedSearchController;
import be.jalrato.daisyonlineandroid.app.core.enums.AdvancedSearchViewType;
import be.jalrato.daisyonlineandroid.app.ui.list.exceptions.InvalidViewTypeException;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.advanced_search.AdvancedSearchChoiceItemViewholder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.advanced_search.AdvancedSearchMultipleChoiceItemViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleMultiAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultiAdapterModel;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

public class AdvancedSearchAdapter extends SimpleMultiAdapter {

    private final IAdvancedSearchController controller;

    public AdvancedSearchAdapter(IAdvancedSearchController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource(int viewType) {

        if (viewType == -1)
            return R.layout.empty_item;
        else if (viewType == AdvancedSearchViewType.MULTIPLE_CHOICE_ITEM.getValue())
            return R.layout.advanced_search_multiple_choice_item;
        else if (viewType == AdvancedSearchViewType.CHOICE.getValue())
            return R.layout.advanced_search_choice_item;

        // Any view type outside the three cases falls through to 0 here, while createViewHolder
        // rejects the same type with InvalidViewTypeException.
        return 0;

    }

    @Override
    protected BaseMultiViewHolder createViewHolder(View view, int viewType) {

        if (viewType == -1) {
            // For view type -1 an anonymous holder is made whose bindViews and render do nothing,
            // so the row only shows the empty_item layout and no data is bound to it.
            return new BaseMultiViewHolder(view) {
                @Override
                protected void bindViews() {

                }

                @Override
                protected void render(MultiAdapterModel data) {

                }
            };
        } else if (viewType == AdvancedSearchViewType.MULTIPLE_CHOICE_ITEM.getValue())
            return new AdvancedSearchMultipleChoiceItemViewHolder(view, controller);
        else if (viewType == AdvancedSearchViewType.CHOICE.getValue())
            return new AdvancedSearchChoiceItemViewholder(view, controller);
        else throw new InvalidViewTypeException();
    }
}
