/*
 * A DetailController that keeps all inherited behaviour, passes its context and handler straight
 * to the base class, and answers true to requestActions.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.detail;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;

public class BrowseDetailController extends DetailController {

    public BrowseDetailController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected boolean requestActions() {
        return true;
    }

}
