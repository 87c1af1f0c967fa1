/*
 * Uses the DetailController flow for subscriptions. It swaps in subscription wording for the issue
 * and return confirmations and for the two actions, and answers true to requestActions.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.detail;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;

public class SubscriptionDetailController extends DetailController {

    /**
     * Its own references, used by the overrides below for string lookups and for messages to the
     * view.
     */
    private final Context context;
    private final UIHandler uiHandler;

    public SubscriptionDetailController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);

        this.context = context;
        this.uiHandler = uiHandler;
    }

    @Override
    protected void renderBookIssued() {
        // Both confirmations show only a message string; the second renderInfo argument is always
        // null here.
        uiHandler.renderInfo(context.getString(R.string.subscription_success), null);
    }

    @Override
    protected void renderBookReturned() {
        uiHandler.renderInfo(context.getString(R.string.subscription_canceled), null);
    }

    @Override
    protected Action createIssueContentAction() {
        // The action ids are issueContent and returnContent; the labels come from the subscribe
        // and cancel-subscription strings.
        return new Action("issueContent", context.getString(R.string.popup_item_subscribe));
    }

    @Override
    protected Action createReturnContentAction() {
        return new Action("returnContent", context.getString(R.string.popup_item_cancel_subscription));
    }

    @Override
    protected boolean requestActions() {
        return true;
    }
}
