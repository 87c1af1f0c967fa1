/*
 * Contract for a list selection mode that can be switched on and off, tracks which items are
 * selected, and tells registered listeners when the mode changes.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.interfaces;

import java.util.List;

public interface OnSelectionMode<T> {
	public boolean isSelectionModeEnabled();

	public void onSelected(T item);

	public void onUnselected(T item);

	public List<T> getSelectedItems();

	public void addChangeListener(OnSelectionModeChangeListener selectionModeChangeListener);

	public static interface OnSelectionModeChangeListener {
		public void onSelectionModeChanged(boolean enabled);
	}

}
