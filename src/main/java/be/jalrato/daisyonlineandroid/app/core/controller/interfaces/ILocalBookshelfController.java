/*
 * Bookshelf actions typed on LocalBookshelfController.LocalContent rather than Content: original
 * and selection menus, opening an item, and removing one.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;

import java.util.List;

public interface ILocalBookshelfController {
    void showOriginalMenu();

    void showSelectionMenu(List<LocalBookshelfController.LocalContent> data);

    void open(LocalBookshelfController.LocalContent data);

    void remove(LocalBookshelfController.LocalContent data);

}
