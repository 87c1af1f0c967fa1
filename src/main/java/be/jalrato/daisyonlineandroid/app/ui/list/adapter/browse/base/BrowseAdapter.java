/*
 * Abstract base for adapters that show Content items in BrowseViewHolder rows; the browse
 * controller goes to NotifyVisibleAdapter and is also kept here for subclasses.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.base.NotifyVisibleAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base.BrowseViewHolder;

public abstract class BrowseAdapter extends NotifyVisibleAdapter<Content, BrowseViewHolder> {

	/**
	 * Same object handed to super, kept under its browse interface type so subclasses can reach
	 * it.
	 */
	protected IBrowseController controller;

	public BrowseAdapter(IBrowseController controller) {
		super(controller);
		this.controller = controller;
	}
}
