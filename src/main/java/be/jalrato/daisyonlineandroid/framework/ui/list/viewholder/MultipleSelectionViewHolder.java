/*
 * Holder for selectable items that reports selection changes to a shared OnSelectionMode instead
 * of storing them itself.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.viewholder;

import android.view.View;

import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultipleSelectionModel;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

public abstract class MultipleSelectionViewHolder<T extends MultipleSelectionModel> extends BaseViewHolder<T> {

	private final OnSelectionMode<T> selectionMode;

	public MultipleSelectionViewHolder(View itemView, OnSelectionMode<T> selectionMode) {
		super(itemView);
		// This is assigned after the super constructor returns, so it is still null while
		// bindViews and init run.
		this.selectionMode = selectionMode;
	}

	protected void setSelected(T item, boolean selected) {
		if (selected) {
			selectionMode.onSelected(item);
		} else {
			selectionMode.onUnselected(item);
		}
	}

}
