/*
 * Base for wishlist adapters that bind Content to WishlistViewHolder rows; the controller goes to
 * the parent adapter and is also kept for subclasses.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.base.NotifyVisibleAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.base.WishlistViewHolder;

public abstract class WishlistAdapter extends NotifyVisibleAdapter<Content, WishlistViewHolder> {

    /**
     * The same object given to super, kept here with its wishlist type.
     */
    protected IWishlistController controller;

    public WishlistAdapter(IWishlistController controller) {
        super(controller);
        this.controller = controller;
    }
}
