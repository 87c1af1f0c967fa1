/*
 * List variant of the subscription adapter, pairing the subscription_list_item layout with a
 * SubscriptionsListViewHolder for each given view. Apart from these two choices it matches
 * SubscriptionGridAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions.base.SubscriptionAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.SubscriptionsListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base.SubscriptionsViewHolder;

public class SubscriptionListAdapter extends SubscriptionAdapter {

    public SubscriptionListAdapter(ISubscriptionsController controller) {
        super(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.subscription_list_item;
    }

    @Override
    protected SubscriptionsViewHolder createViewHolder(View view) {
        // Every holder receives the one ISubscriptionsController stored by SubscriptionAdapter, so
        // the adapter and all list rows use the same controller.
        return new SubscriptionsListViewHolder(view, controller);
    }
}
