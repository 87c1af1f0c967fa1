/*
 * Declares bookshelf actions on Content: switching between the original menu and a selection menu
 * for a list of items, plus per-item sendBack, details, download, cancel or remove download, open
 * and feedback.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

import java.util.List;

public interface IBookshelfController {
    void showOriginalMenu();

    void showSelectionMenu(List<Content> data);

    void sendBack(Content data);

    void details(Content content);

    void download(Content data);

    void cancelDownload(Content content);

    void removeDownload(Content data);

    void open(Content data);

    void sendFeedback(Content data);

}
