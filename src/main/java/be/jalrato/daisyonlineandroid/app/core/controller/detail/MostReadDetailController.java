/*
 * Inherits everything from DetailController and overrides only requestActions, returning true; its
 * constructor just forwards the context and handler.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.detail;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;

public class MostReadDetailController extends DetailController {

    public MostReadDetailController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected boolean requestActions() {
        return true;
    }

}
