/*
 * Grid variant of the subscription adapter: it supplies the subscription_grid_item layout and
 * wraps each given view in a SubscriptionGridViewHolder that uses the inherited controller. Only
 * the layout and the holder type differ from SubscriptionListAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions.base.SubscriptionAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.SubscriptionGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base.SubscriptionsViewHolder;

public class SubscriptionGridAdapter extends SubscriptionAdapter {

    public SubscriptionGridAdapter(ISubscriptionsController controller) {
        super(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.subscription_grid_item;
    }

    @Override
    protected SubscriptionsViewHolder createViewHolder(View view) {
        // controller is the protected field set by the SubscriptionAdapter constructor, so every
        // grid cell shares it.
        return new SubscriptionGridViewHolder(view, controller);
    }
}
