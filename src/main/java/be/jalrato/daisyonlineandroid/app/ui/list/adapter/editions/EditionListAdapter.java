/*
 * List form of the editions adapter: it pairs the edition_list_item layout with
 * EditionListViewHolder rows, each given the controller stored by EditionAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions.base.EditionAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.EditionListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base.EditionViewHolder;

public class EditionListAdapter extends EditionAdapter {

	public EditionListAdapter(IEditionsController controller) {
		super(controller);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.edition_list_item;
	}

	/**
	 * Declared to return the base EditionViewHolder, so this adapter and the grid adapter share
	 * one holder type.
	 */
	@Override
	protected EditionViewHolder createViewHolder(View view) {
		// controller is the protected field assigned in EditionAdapter's constructor.
		return new EditionListViewHolder(view, controller);
	}
}
