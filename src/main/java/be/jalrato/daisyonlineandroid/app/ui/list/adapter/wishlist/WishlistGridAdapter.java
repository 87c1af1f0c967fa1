/*
 * Grid variant of the wishlist adapter: it pairs the wishlist_grid_item layout with a
 * WishlistGridViewholder for each given view. WishlistListAdapter differs only in these two
 * choices.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist.base.WishlistAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.WishlistGridViewholder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.base.WishlistViewHolder;

public class WishlistGridAdapter extends WishlistAdapter {

    public WishlistGridAdapter(IWishlistController controller) {
        super(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wishlist_grid_item;
    }

    @Override
    protected WishlistViewHolder createViewHolder(View view) {
        // controller is not declared in this class, so it comes from WishlistAdapter; every grid
        // holder shares it.
        return new WishlistGridViewholder(view, controller);
    }
}
