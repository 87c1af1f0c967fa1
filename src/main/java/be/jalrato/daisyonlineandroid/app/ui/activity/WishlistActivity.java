/*
 * Shows the wishlist in the alternate app bar layout, supplying WishlistFragment as its content
 * and wishlist_title as its title resource.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.WishlistFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class WishlistActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return WishlistFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.wishlist_title;
    }
}
