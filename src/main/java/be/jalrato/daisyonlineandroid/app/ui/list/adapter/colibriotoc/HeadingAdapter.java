/*
 * Shows Heading items as a tree through TreeAdapter, building every node row from
 * heading_list_item and a HeadingViewHolder that shares the controller passed to the constructor.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.colibriotoc;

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
	 * viewType is ignored, so whatever view type TreeAdapter asks for, the same layout comes back.
	 */
	@Override
	protected int getLayoutResource(int viewType) {
		return R.layout.heading_list_item;
	}

	/**
	 * Also ignores viewType; the HeadingViewHolder is returned as the BaseTreeNodeViewHolder type
	 * that TreeAdapter expects.
	 */
	@Override
	protected BaseTreeNodeViewHolder createViewHolder(View view, int viewType) {
		return new HeadingViewHolder(view, controller);
	}
}
