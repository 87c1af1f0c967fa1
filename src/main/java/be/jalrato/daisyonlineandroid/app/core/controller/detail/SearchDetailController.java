/*
 * Keeps all of DetailController's behaviour, forwarding its context and handler and answering true
 * to requestActions.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.detail;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;

public class SearchDetailController extends DetailController {

    public SearchDetailController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected boolean requestActions() {
        return true;
    }


}
