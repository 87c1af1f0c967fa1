/*
 * Plugs a BrowseDetailController, built from the current context and this fragment, into the
 * shared DetailFragment screen through the inherited controller field, and answers false when
 * asked whether to render an expiration date.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.detail;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.BrowseDetailController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.base.DetailFragment;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

public class BrowseDetailFragment extends DetailFragment {

    @Override
    protected BaseController createController() {
        controller = new BrowseDetailController(getContext(), this);
        return controller;
    }

    @Override
    protected boolean renderExpirationDate() {
        return false;
    }

}
