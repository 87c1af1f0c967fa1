/*
 * Adds nothing to DetailController except answering true to requestActions; the context and
 * handler go unchanged to the base constructor.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.detail;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;

public class ContentDiscoveryDetailController extends DetailController {

    public ContentDiscoveryDetailController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected boolean requestActions() {
        return true;
    }

}
