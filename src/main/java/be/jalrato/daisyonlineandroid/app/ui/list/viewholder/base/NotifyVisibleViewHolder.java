package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base;

import android.view.View;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.INotifyVisibleController;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

/**
 * A viewholder which notifies its controller whenever its item has been shown or hidden in the
 * viewport.
 *
 * @param <T> the entity type of the items.
 */
public abstract class NotifyVisibleViewHolder<T> extends BaseViewHolder<T> {

    private final INotifyVisibleController<T> controller;

    /**
     * The controller is taken as a raw type, so its type argument is not checked against T.
     */
    public NotifyVisibleViewHolder(View itemView, INotifyVisibleController controller) {
        super(itemView);
        this.controller = controller;
    }

    /**
     * Call when this item is shown.
     */
    public void onVisible() {
        // Passes the currently bound item, so call this only after binding.
        controller.processVisible(item);
    }

    /**
     * Call when this view holder is hidden in the viewport.
     */
    public void onHidden() {
        // Reports the item bound at the time of the call. If the holder has been rebound, that is
        // the new item.
        controller.processHidden(item);
    }
}
