/*
 * Adds to IRequestActionsController the per-Content actions: details, starting, cancelling or
 * removing a download, opening, and sending feedback.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

public interface IEditionsController extends IRequestActionsController {
    void details(Content content);

    void download(Content data);

    void cancelDownload(Content content);

    void removeDownload(Content data);

    void open(Content data);

    void sendFeedback(Content data);
}
