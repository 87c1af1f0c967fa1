package be.jalrato.daisyonlineandroid.app.core.controller.base;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;

/**
 * Only forwards the constructor; adds no behaviour to PermissionController.
 */
public class PermissionDisposableController extends PermissionController {

    //region Constructors

    public PermissionDisposableController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);
    }

    //endregion
}
