/*
 * Gives the shared DetailFragment screen a ReservationDetailController built from the current
 * context and this fragment, stored in the inherited controller field, and returns false to the
 * hook that asks whether an expiration date is rendered.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.detail;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.ReservationDetailController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.base.DetailFragment;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

public class ReservationDetailFragment extends DetailFragment {
    @Override
    protected BaseController createController() {
        controller = new ReservationDetailController(getContext(), this);
        return controller;
    }

    @Override
    protected boolean renderExpirationDate() {
        return false;
    }
}
