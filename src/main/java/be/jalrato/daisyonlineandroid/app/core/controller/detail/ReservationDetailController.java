/*
 * A DetailController whose only change is that requestActions returns true; construction simply
 * hands the context and handler to the base class.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.detail;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;

public class ReservationDetailController extends DetailController {

    public ReservationDetailController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected boolean requestActions() {
        return true;
    }

}
