/*
 * Base for adapters whose rows must be told when they come onto or leave the screen: the attach
 * and detach callbacks are forwarded to the holder as onVisible and onHidden. The generic bound on
 * U guarantees every holder has those two methods.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.INotifyVisibleController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.NotifyVisibleViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public abstract class NotifyVisibleAdapter<T, U extends NotifyVisibleViewHolder<T>> extends SimpleAdapter<T, U> {

    /**
     * Protected so subclasses can use it; the methods in this class never read it.
     */
    protected INotifyVisibleController<T> controller;

    public NotifyVisibleAdapter(INotifyVisibleController<T> controller) {
        this.controller = controller;

    }

    @Override
    public void onViewAttachedToWindow(U holder) {
        super.onViewAttachedToWindow(holder);
        holder.onVisible();
    }

    @Override
    public void onViewDetachedFromWindow(U holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onHidden();
    }
}
