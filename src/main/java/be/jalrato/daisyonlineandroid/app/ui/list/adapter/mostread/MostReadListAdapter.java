/*
 * Inflates mostread_list_item for each most-read Content and binds it with a list holder that
 * receives the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.mostread;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IMostReadController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.base.NotifyVisibleAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.MostReadListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.base.MostReadViewHolder;

/**
 * List form of the most read titles. It differs from MostReadGridAdapter only in layout and holder class.
 */
public class MostReadListAdapter extends NotifyVisibleAdapter<Content, MostReadViewHolder> {

    /**
     * The controller is kept with its IMostReadController type, because the base constructor alone
     * does not give createViewHolder this typed reference for the holder.
     */
    protected IMostReadController controller;

    public MostReadListAdapter(IMostReadController controller) {
        super(controller);
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mostread_list_item;
    }

    @Override
    protected MostReadViewHolder createViewHolder(View view) {
        // It returns the base MostReadViewHolder type, so the list holder fills the same generic
        // slot as the grid holder.
        return new MostReadListViewHolder(view, controller);
    }
}
