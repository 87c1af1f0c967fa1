/*
 * Wishlist actions: the shared IRequestActionsController set plus showing details for a Content
 * item.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

public interface IWishlistController extends IRequestActionsController {
    void details(Content content);
}
