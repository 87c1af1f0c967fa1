package be.jalrato.daisyonlineandroid.framework.ui.list.interfaces;

/**
 * Used to keep track of multiple selections.
 * Implementation of this interface needs to be set in order to store the selection state.
 */
public interface MultipleSelectionModel {


	/**
	 * Current selection state
	 *
	 * @return Selected state
	 */
	public boolean isSelected();

	/**
	 * Set selection state
	 *
	 * @param selected Selection state
	 */
	public void setSelected(boolean selected);
}
