/*
 * Gives the shared DetailFragment screen a SearchDetailController built from the current context
 * and this fragment, stored in the inherited controller field, and answers false when asked
 * whether to render an expiration date.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.detail;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.SearchDetailController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.base.DetailFragment;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

public class SearchDetailFragment extends DetailFragment {

    @Override
    protected BaseController createController() {
        controller = new SearchDetailController(getContext(), this);
        return controller;
    }

    @Override
    protected boolean renderExpirationDate() {
        return false;
    }
}
