/*
 * Feedback controller with no behaviour of its own; the constructor just hands the UI handler to
 * FeedBackController.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.feedback;

import be.jalrato.daisyonlineandroid.app.core.controller.feedback.base.FeedBackController;

public class ContentFeedBackController extends FeedBackController {
    public ContentFeedBackController(FeedBackController.UIHandler uiHandler) {
        super(uiHandler);
    }
}
