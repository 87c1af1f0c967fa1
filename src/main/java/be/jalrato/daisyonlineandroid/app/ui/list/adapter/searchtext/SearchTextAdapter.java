/*
 * Shows SearchText items in a list by supplying the search_text_list_item layout and building one
 * SearchTextViewHolder for each view it is given; every holder shares the controller passed at
 * construction.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.searchtext;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchTextController;
import be.jalrato.daisyonlineandroid.app.core.model.searchtext.SearchText;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.searchText.SearchTextViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class SearchTextAdapter extends SimpleAdapter<SearchText, SearchTextViewHolder> {

    /**
     * Final and set once in the constructor, then handed unchanged to every holder created, so all
     * rows work against the same ISearchTextController.
     */
    private final ISearchTextController controller;

    public SearchTextAdapter(ISearchTextController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.search_text_list_item;
    }

    @Override
    protected SearchTextViewHolder createViewHolder(View view) {
        return new SearchTextViewHolder(view, controller);
    }
}
