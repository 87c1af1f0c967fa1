/*
 * Subscription actions beyond IRequestActionsController: showing Content details, subscribing to a
 * Content item, and cancelling that subscription.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

public interface ISubscriptionsController extends IRequestActionsController {
    void details(Content content);

    void subscribe(Content content);

    void cancelSubscription(Content content);
}
