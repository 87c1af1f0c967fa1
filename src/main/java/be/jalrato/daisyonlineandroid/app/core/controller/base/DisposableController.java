/*
 * Adds no members to BaseController beyond an empty no-argument constructor.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.base;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

public abstract class DisposableController extends BaseController {

    public DisposableController() {
    }

}
