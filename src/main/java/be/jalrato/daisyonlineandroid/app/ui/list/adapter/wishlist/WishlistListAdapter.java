/*
 * List variant of the wishlist adapter, combining the wishlist_list_item layout with a
 * WishlistListViewHolder for each given view; otherwise it mirrors WishlistGridAdapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist.base.WishlistAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.WishlistListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.base.WishlistViewHolder;

public class WishlistListAdapter extends WishlistAdapter {


    public WishlistListAdapter(IWishlistController controller) {
        super(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wishlist_list_item;
    }

    @Override
    protected WishlistViewHolder createViewHolder(View view) {
        // Returned as the WishlistViewHolder base type that the override requires; the holder gets
        // the controller inherited from WishlistAdapter.
        return new WishlistListViewHolder(view, controller);
    }
}
