/*
 * List form of the content discovery adapter: it supplies the content_discovery_list_item layout
 * and ContentDiscoveryContentListViewHolder rows, while the controller is stored by
 * ContentDiscoveryContentAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery.base.ContentDiscoveryContentAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.ContentDiscoveryContentListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.base.ContentDiscoveryContentViewHolder;

public class ContentDiscoveryListAdapter extends ContentDiscoveryContentAdapter {

	public ContentDiscoveryListAdapter(IContentDiscoveryController controller) {
		super(controller);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.content_discovery_list_item;
	}

	/**
	 * Returns the list holder as the base ContentDiscoveryContentViewHolder type, so the list and
	 * grid adapters expose the same holder type.
	 */
	@Override
	protected ContentDiscoveryContentViewHolder createViewHolder(View view) {
		// Reads the protected controller field assigned in the superclass constructor.
		return new ContentDiscoveryContentListViewHolder(view, controller);
	}
}
