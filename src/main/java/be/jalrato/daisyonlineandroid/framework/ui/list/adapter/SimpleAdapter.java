/*
 * Completes the single-list adapter with one layout for every row. Each holder is built from a
 * freshly inflated view and bound to the item at its position.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

public abstract class SimpleAdapter<T, U extends BaseViewHolder<T>> extends BaseAdapter<T, U> {

    @Override
    public U onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself.
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(), parent, false));
    }

    @Override
    public void onBindViewHolder(U holder, int position) {
        holder.setItem(getItem(position));
    }

    protected abstract int getLayoutResource();

    protected abstract U createViewHolder(View view);

}
