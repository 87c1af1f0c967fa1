/*
 * Controller contract for Content items: fetch available actions, submit a chosen Action, plus
 * show/hide callbacks.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base;

import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

public interface IRequestActionsController extends INotifyVisibleController<Content> {

    void requestActions(Content item);
    void submit(Content item, Action action);
}
