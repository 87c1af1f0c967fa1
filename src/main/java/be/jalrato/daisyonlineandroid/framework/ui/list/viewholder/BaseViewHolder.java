/*
 * Generic RecyclerView holder base: the constructor runs bindViews and then the overridable init,
 * and setItem keeps the item before render draws it.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

	protected T item;

	public BaseViewHolder(View itemView) {
		super(itemView);
		bindViews();
		init();
	}

	protected void init() {

	}

	protected abstract void bindViews();

	protected abstract void render(T item);

	public void setItem(T item) {
		this.item = item;
		render(item);
	}

	protected void setEnabled(boolean enabled) {
		itemView.setClickable(enabled);
		// Disabled rows stop taking clicks and are dimmed to a third of full opacity.
		itemView.setAlpha(enabled ? 1.0f : 0.33f);
	}
}
