/*
 * Single-layout adapter that lets rows be marked selected and tracks them in selectedItems.
 * Selection mode turns on with the first selection and off when the last item is unselected, and
 * each switch is pushed to the registered listeners. Each select or unselect also marks the item
 * through setSelected and redraws its row. Replacing the items clears the selection first.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.adapter;

import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultipleSelectionModel;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.MultipleSelectionViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class MultipleSelectionAdapter<T extends MultipleSelectionModel, U extends MultipleSelectionViewHolder<T>> extends SimpleAdapter<T, U> implements OnSelectionMode<T> {

    public final List<T> selectedItems = new ArrayList<>(0);
    public final List<OnSelectionMode.OnSelectionModeChangeListener> listeners = new ArrayList<>(0);

    private boolean isSelectionModeEnabled;
    /**
     * When this is false, onSelected does nothing, but onUnselected still works, so an existing
     * selection can still be cleared.
     */
    private boolean allowSelectionMode = true;

    public void setAllowSelectionMode(boolean allowSelectionMode) {
        this.allowSelectionMode = allowSelectionMode;
    }

    public void clearSelections() {
        // Walks backwards because onUnselected removes from selectedItems; starting from the end
        // leaves the indexes still to visit unchanged.
        for (int i = selectedItems.size() - 1; i > -1; i--) {
            onUnselected(selectedItems.get(i));
        }
    }

    /**
     * The current selection is cleared, and the listeners told, before the items are replaced.
     */
    @Override
    public void setItems(List<T> t) {
        clearSelections();
        super.setItems(t);
        isSelectionModeEnabled = false;
    }


    @Override
    public void onSelected(T t) {
        if (!allowSelectionMode) {
            return;
        }

        selectedItems.add(t);
        t.setSelected(true);
        // Listeners are told only on the switch from off to on, not on each further selection.
        if (!isSelectionModeEnabled) {
            isSelectionModeEnabled = true;
            for (OnSelectionMode.OnSelectionModeChangeListener listener : listeners) {
                listener.onSelectionModeChanged(isSelectionModeEnabled);
            }
        }

        notifyItemChanged(items.indexOf(t));
    }

    @Override
    public void onUnselected(T t) {
        selectedItems.remove(t);
        t.setSelected(false);
        // Listeners hear false whenever the selection is empty after a removal.
        if (selectedItems.isEmpty()) {
            isSelectionModeEnabled = false;
            for (OnSelectionMode.OnSelectionModeChangeListener listener : listeners) {
                listener.onSelectionModeChanged(isSelectionModeEnabled);
            }
        }

        notifyItemChanged(items.indexOf(t));
    }


    @Override
    public boolean isSelectionModeEnabled() {
        return isSelectionModeEnabled;
    }

    @Override
    public List<T> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void addChangeListener(OnSelectionModeChangeListener listener) {
        listeners.add(listener);
    }
}
