/*
 * Multi-layout counterpart of SimpleAdapter: the item's view type picks both the layout to inflate
 * and the holder to build, and binding hands the holder the item at its position.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultiAdapterModel;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

public abstract class SimpleMultiAdapter<T extends MultiAdapterModel, U extends BaseMultiViewHolder> extends MultiAdapter<T, U>{

    @Override
    public U onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same viewType goes to both abstract methods, so a subclass must map each type to a
        // matching layout and holder.
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(viewType), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(U holder, int position) {
        holder.setItem(getItem(position));
    }

    protected abstract int getLayoutResource(int viewType);

    protected abstract U createViewHolder(View view, int viewType);

}
