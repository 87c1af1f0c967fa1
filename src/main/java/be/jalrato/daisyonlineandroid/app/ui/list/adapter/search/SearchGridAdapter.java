/*
 * Inflates search_grid_item for each Content in the search results and binds it with a grid holder
 * that receives the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.search;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.base.NotifyVisibleAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.SearchGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.base.SearchViewHolder;

/**
 * Grid form of the search results. It differs from SearchListAdapter only in layout and holder class.
 */
public class SearchGridAdapter extends NotifyVisibleAdapter<Content, SearchViewHolder> {

    /**
     * The controller is kept with its ISearchController type, because the base constructor alone
     * does not give createViewHolder this typed reference for the holder.
     */
    protected ISearchController controller;

    public SearchGridAdapter(ISearchController controller) {
        super(controller);
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.search_grid_item;
    }

    @Override
    protected SearchViewHolder createViewHolder(View view) {
        // It returns the base SearchViewHolder type, so the grid holder fills the same generic
        // slot as the list holder.
        return new SearchGridViewHolder(view, controller);
    }
}
