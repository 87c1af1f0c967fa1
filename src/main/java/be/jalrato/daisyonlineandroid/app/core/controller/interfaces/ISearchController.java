/*
 * Search actions: everything from IRequestActionsController plus showing details for one Content
 * item.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

public interface ISearchController extends IRequestActionsController {
    void details(Content content);
}
