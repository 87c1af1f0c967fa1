/*
 * Adapter for lists whose rows use different layouts. Each item reports its own view type, which
 * RecyclerView passes back to onCreateViewHolder. Items are replaced wholesale through setItems,
 * and changes are announced through notifyItemUpdate, which maps a ListUpdate to the matching
 * RecyclerView call.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.adapter;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultiAdapterModel;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiAdapter<T extends MultiAdapterModel, U extends BaseMultiViewHolder> extends RecyclerView.Adapter<U> {

    /**
     * Returned by getItemViewType for a position outside the list.
     */
    public static final int INVALID_VIEW_TYPE = -1;

    protected List<T> items = new ArrayList<>();

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns null rather than throwing when the position is outside 0..size-1, for example -1 or
     * size.
     */
    public MultiAdapterModel getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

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

    /**
     * For position 5 in a three-item list, getItem gives null, so the result is -1.
     */
    @Override
    public int getItemViewType(int position) {
        MultiAdapterModel item = getItem(position);
        if (item != null) {
            return item.getViewType();
        }
        return MultiAdapter.INVALID_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
