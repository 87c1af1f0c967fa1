/*
 * Lists BookList entries for browsing, each shown with the content_discovery_category_list_item
 * layout and wrapped in a BrowseBookListViewHolder. Unlike the grid and list browse adapters it
 * extends SimpleAdapter directly and keeps its own final controller field.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.BrowseBookListViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class BrowseBookListAdapter extends SimpleAdapter<BookList, BrowseBookListViewHolder> {

    private final IBrowseController controller;

    public BrowseBookListAdapter(IBrowseController controller) {
        this.controller = controller;
    }

    /**
     * Methode om item layout bij te houden
     *
     * @return int
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.content_discovery_category_list_item;
    }

    @Override
    protected BrowseBookListViewHolder createViewHolder(View view) {
        // Every holder is given the same IBrowseController from the constructor.
        return new BrowseBookListViewHolder(view, controller);
    }
}
