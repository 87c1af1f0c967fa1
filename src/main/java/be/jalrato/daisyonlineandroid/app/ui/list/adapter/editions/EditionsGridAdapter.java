/*
 * Grid form of the editions adapter: it pairs the edition_grid_item layout with
 * EditionGridViewHolder rows, each given the controller stored by EditionAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.editions.base.EditionAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.EditionGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base.EditionViewHolder;

public class EditionsGridAdapter extends EditionAdapter {

	public EditionsGridAdapter(IEditionsController controller) {
		super(controller);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.edition_grid_item;
	}

	/**
	 * Declared to return the base EditionViewHolder, so this adapter and the list adapter share
	 * one holder type.
	 */
	@Override
	protected EditionViewHolder createViewHolder(View view) {
		// controller is the protected field assigned in EditionAdapter's constructor.
		return new EditionGridViewHolder(view, controller);
	}
}
