/*
 * Declares three bookmark actions: refresh, selecting a Bookmark, and editing one.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;

public interface IBookmarkController {
    void refresh();
    void select(Bookmark data);
    void edit(Bookmark data);
}
