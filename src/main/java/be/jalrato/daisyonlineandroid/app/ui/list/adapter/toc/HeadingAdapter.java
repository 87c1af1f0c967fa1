/*
 * Shows Heading items as a tree through TreeAdapter, using a single layout and a single holder
 * type for every node.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IHeadingController;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc.HeadingViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.TreeAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseTreeNodeViewHolder;

public class HeadingAdapter extends TreeAdapter<Heading> {

    private final IHeadingController controller;

    public HeadingAdapter(IHeadingController controller) {
        this.controller = controller;
    }

    /**
     * viewType is ignored: every node, whatever its type, uses heading_list_item.
     */
    @Override
    protected int getLayoutResource(int viewType) {
        return R.layout.heading_list_item;
    }

    @Override
    protected BaseTreeNodeViewHolder createViewHolder(View view, int viewType) {
        // Returns a HeadingViewHolder typed as BaseTreeNodeViewHolder, as the TreeAdapter override
        // requires; all holders share the final controller.
        return new HeadingViewHolder(view, controller);
    }
}
