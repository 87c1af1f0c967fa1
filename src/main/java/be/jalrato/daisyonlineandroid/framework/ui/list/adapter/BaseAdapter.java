/*
 * Base RecyclerView adapter holding one list of items, where each row shows the item at the same
 * index; subclasses supply the view holders and the binding. The list may be null, and getItem and
 * getItemCount then treat it as empty.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.adapter;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, U extends BaseViewHolder<T>> extends RecyclerView.Adapter<U> {

    protected List<T> items = new ArrayList<>();

    /**
     * Keeps the caller's list reference and redraws every row. Later edits to that list show only
     * after a notify call such as notifyItemUpdate.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * MOVE uses the target position and ignores the count.
     */
    public void notifyItemUpdate(ListUpdate update) {
        switch (update.getType()) {
            case INSERT:
                notifyItemRangeInserted(update.getPosition(), update.getCount());
                break;
            case CHANGE:
                notifyItemRangeChanged(update.getPosition(), update.getCount());
                break;
            case REMOVE:
                notifyItemRangeRemoved(update.getPosition(), update.getCount());
                break;
            case MOVE:
                notifyItemMoved(update.getPosition(), update.getTargetPosition());
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

}
