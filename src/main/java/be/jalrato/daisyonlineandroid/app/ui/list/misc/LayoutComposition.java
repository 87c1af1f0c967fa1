package be.jalrato.daisyonlineandroid.app.ui.list.misc;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.BaseAdapter;

import java.util.List;

/**
 * A layout composition represents the way in which a list will be rendered. This encapsulation includes for example:
 * - Should the list scroll vertically or horizontally?
 * - If we have tiles, how many columns should they have?
 *
 * @param <T> the entity class that the rendered items will use.
 */
public class LayoutComposition<T> {

    // the adapter takes care of creating and binding the content to the view holders
    private final BaseAdapter<T, ?> adapter;

    // how the items will be laid out
    private final LinearLayoutManager layoutManager;

    /**
     * The same adapter and layout manager are reused on every apply call.
     */
    public LayoutComposition(BaseAdapter<T, ?> adapter, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    /**
     * Applies the type of layout composition to the given RecyclerView.
     */
    public void apply(RecyclerView view, List<T> items) {

        // The items are set before the adapter is attached, so the first layout already sees the
        // new list.
        adapter.setItems(items);
        view.setAdapter(adapter);
        view.setLayoutManager(layoutManager);
        // Returns -1 (no position) when no item is fully shown.
        int firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();

        // Skips -1, and any position at or past the new list size, so the scroll always targets an
        // existing row.
        if (firstVisiblePos >= 0 && firstVisiblePos < items.size()) {
            view.scrollToPosition(firstVisiblePos);
        }
    }

    /**
     * Pushes an update notification for a specific item.
     */
    public void notifyItemUpdate(ListUpdate update) {
        adapter.notifyItemUpdate(update);
    }

    public BaseAdapter<T, ?> getAdapter() {
        return adapter;
    }
}
