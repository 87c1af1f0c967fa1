/*
 * Browse actions on top of the shared IRequestActionsController set: selecting a BookList and
 * showing details for one Content item.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

public interface IBrowseController extends IRequestActionsController {
    void select(BookList data);
    void details(Content content);
}
