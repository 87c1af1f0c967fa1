/*
 * Grid form of browsing: on top of BrowseAdapter it picks the content_discovery_grid_item layout
 * and builds BrowseGridViewholder rows.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.base.BrowseAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.BrowseGridViewholder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base.BrowseViewHolder;

public class BrowseGridAdapter extends BrowseAdapter {

    public BrowseGridAdapter(IBrowseController controller) {
        super(controller);
    }

    /**
     * Methode om item layout bij te houden
     *
     * @return int
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.content_discovery_grid_item;
    }

    @Override
    protected BrowseViewHolder createViewHolder(View view) {
        // controller is not declared in this class; it is the field inherited from BrowseAdapter,
        // and the constructor here only passes its argument up to that base.
        return new BrowseGridViewholder(view, controller);
    }
}
