/*
 * Abstract base shared by the content discovery grid and list adapters: it binds Content items to
 * ContentDiscoveryContentViewHolder rows through NotifyVisibleAdapter, and subclasses choose the
 * layout and holder class.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.contentdiscovery.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.base.NotifyVisibleAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.base.ContentDiscoveryContentViewHolder;

public abstract class ContentDiscoveryContentAdapter
	extends NotifyVisibleAdapter<Content, ContentDiscoveryContentViewHolder> {

	/**
	 * Same object given to NotifyVisibleAdapter, kept here under its content discovery type so
	 * subclasses can pass it to their view holders.
	 */
	protected IContentDiscoveryController controller;

	public ContentDiscoveryContentAdapter(IContentDiscoveryController controller) {
		super(controller);
		this.controller = controller;
	}
}
