/*
 * Inflates mostread_grid_item for each most-read Content and binds it with a grid holder that
 * receives the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.mostread;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IMostReadController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.base.NotifyVisibleAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.MostReadGridViewholder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.base.MostReadViewHolder;

/**
 * Grid form of the most read titles. It differs from MostReadListAdapter only in layout and holder class.
 */
public class MostReadGridAdapter extends NotifyVisibleAdapter<Content, MostReadViewHolder> {

    /**
     * The controller is kept with its IMostReadController type, because the base constructor alone
     * does not give createViewHolder this typed reference for the holder.
     */
    protected IMostReadController controller;

    public MostReadGridAdapter(IMostReadController controller) {
        super(controller);
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mostread_grid_item;
    }

    @Override
    protected MostReadViewHolder createViewHolder(View view) {
        // It returns the base MostReadViewHolder type, so the grid holder fills the same generic
        // slot as the list holder.
        return new MostReadGridViewholder(view, controller);
    }
}
