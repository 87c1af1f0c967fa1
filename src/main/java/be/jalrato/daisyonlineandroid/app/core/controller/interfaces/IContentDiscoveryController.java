/*
 * Same two extra actions as the browse interface, selecting a BookList and showing Content
 * details, layered on IRequestActionsController.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

public interface IContentDiscoveryController extends IRequestActionsController {
    void select(BookList data);
    void details(Content content);
}
