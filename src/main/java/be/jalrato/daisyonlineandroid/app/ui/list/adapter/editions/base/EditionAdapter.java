/*
 * Abstract base for the edition list and grid adapters, binding Content items to EditionViewHolder
 * rows through NotifyVisibleAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.base.NotifyVisibleAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base.EditionViewHolder;

public abstract class EditionAdapter extends NotifyVisibleAdapter<Content, EditionViewHolder> {

	/**
	 * Same object handed to super, kept under its editions type so subclasses can give it to their
	 * holders.
	 */
	protected IEditionsController controller;

	public EditionAdapter(IEditionsController controller) {
		super(controller);
		this.controller = controller;
	}
}
