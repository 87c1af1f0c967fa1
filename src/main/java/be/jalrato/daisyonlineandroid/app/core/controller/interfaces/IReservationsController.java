/*
 * Adds only a Content details action to the request actions inherited from
 * IRequestActionsController.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

public interface IReservationsController extends IRequestActionsController {
    void details(Content content);
}
