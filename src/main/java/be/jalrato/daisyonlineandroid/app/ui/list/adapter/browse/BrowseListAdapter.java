/*
 * List form of browsing, matching the grid adapter except for the content_discovery_list_item
 * layout and the BrowseListViewHolder row type.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.base.BrowseAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.BrowseListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base.BrowseViewHolder;

public class BrowseListAdapter extends BrowseAdapter {

    public BrowseListAdapter(IBrowseController controller) {
        super(controller);
    }

    /**
     * Methode om item layout bij te houden
     *
     * @return int
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.content_discovery_list_item;
    }

    @Override
    protected BrowseViewHolder createViewHolder(View view) {
        // As in the grid form, controller is inherited from BrowseAdapter, whose constructor
        // receives the argument passed up here.
        return new BrowseListViewHolder(view, controller);
    }
}
