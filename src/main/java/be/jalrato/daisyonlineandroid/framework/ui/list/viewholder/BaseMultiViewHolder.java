/*
 * Base RecyclerView holder for adapter models: the constructor finds views through bindViews, and
 * setItem keeps the item before render draws it.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultiAdapterModel;

public abstract class BaseMultiViewHolder<T extends MultiAdapterModel> extends RecyclerView.ViewHolder {

	protected T item;

	public BaseMultiViewHolder(View itemView) {
		super(itemView);
		// bindViews runs inside this constructor, before any subclass field initializers have run.
		bindViews();
		init();
	}

	private void init() {

	}

	protected abstract void bindViews();

	protected abstract void render(T item);

	public void setItem(T item) {
		this.item = item;
		render(item);
	}

	public T getItem() {
		return item;
	}
}
