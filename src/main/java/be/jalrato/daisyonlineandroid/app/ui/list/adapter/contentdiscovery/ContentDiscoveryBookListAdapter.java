/*
 * Lists BookList entries for content discovery through SimpleAdapter; rows use the
 * content_discovery_category_list_item layout and ContentDiscoveryBookListViewHolder holders, each
 * given the controller held by this adapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.ContentDiscoveryBookListViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class ContentDiscoveryBookListAdapter 
	extends SimpleAdapter<BookList, ContentDiscoveryBookListViewHolder> {

	/**
	 * Private and final, so it is fixed at construction and only this class passes it on, whereas
	 * the content adapters for this screen inherit a protected field from
	 * ContentDiscoveryContentAdapter.
	 */
	private final IContentDiscoveryController controller;

	public ContentDiscoveryBookListAdapter(IContentDiscoveryController controller) {
		this.controller = controller;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.content_discovery_category_list_item;
	}

	@Override
	protected ContentDiscoveryBookListViewHolder createViewHolder(View view) {
		return new ContentDiscoveryBookListViewHolder(view, controller);
	}
}
