/*
 * Supplies the shared DetailFragment screen with a ContentDiscoveryDetailController made from the
 * current context and this fragment, kept in the inherited controller field, and returns false to
 * the hook that asks whether an expiration date is rendered.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.detail;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.ContentDiscoveryDetailController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.base.DetailFragment;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

public class ContentDiscoveryDetailFragment extends DetailFragment {

    @Override
    protected BaseController createController() {
        controller = new ContentDiscoveryDetailController(getContext(), this);
        return controller;
    }

    @Override
    protected boolean renderExpirationDate() {
        return false;
    }
}
