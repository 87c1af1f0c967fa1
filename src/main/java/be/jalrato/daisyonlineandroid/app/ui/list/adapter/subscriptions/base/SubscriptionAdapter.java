/*
 * Common base for the subscription grid and list adapters, which show Content items through
 * SubscriptionsViewHolder subclasses on top of NotifyVisibleAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.base.NotifyVisibleAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base.SubscriptionsViewHolder;

public abstract class SubscriptionAdapter extends NotifyVisibleAdapter<Content, SubscriptionsViewHolder> {

    /**
     * The constructor passes the controller to NotifyVisibleAdapter and also keeps it here with
     * its ISubscriptionsController type, so subclasses can hand it to their holders.
     */
    protected ISubscriptionsController controller;

    public SubscriptionAdapter(ISubscriptionsController controller) {
        super(controller);
        this.controller = controller;
    }
}
