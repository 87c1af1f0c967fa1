/*
 * Adds nothing to FeedBackController; its constructor only passes the UI handler to the base
 * class.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.feedback;

import be.jalrato.daisyonlineandroid.app.core.controller.feedback.base.FeedBackController;

public class AppFeedBackController extends FeedBackController {

    public AppFeedBackController(FeedBackController.UIHandler uiHandler) {
        super(uiHandler);
    }
}
