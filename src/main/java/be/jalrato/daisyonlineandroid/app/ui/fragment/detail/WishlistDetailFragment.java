/*
 * Gives the shared DetailFragment screen a WishlistDetailController built from the current context
 * and this fragment, stored in the inherited controller field, and returns false to the hook that
 * asks whether an expiration date is rendered.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.detail;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.WishlistDetailController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.base.DetailFragment;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

public class WishlistDetailFragment extends DetailFragment {

    @Override
    protected BaseController createController() {
        controller = new WishlistDetailController(getContext(), this);
        return controller;
    }

    @Override
    protected boolean renderExpirationDate() {
        return false;
    }
}
