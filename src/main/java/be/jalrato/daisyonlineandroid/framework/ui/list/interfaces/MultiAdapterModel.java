package be.jalrato.daisyonlineandroid.framework.ui.list.interfaces;

/**
 * Base for list models that report an integer view type to their adapter.
 */
public abstract class MultiAdapterModel {

	/**
	 * Get an integer representing the view type
	 *
	 * @return Item view type
	 */
	public abstract int getViewType();
}
