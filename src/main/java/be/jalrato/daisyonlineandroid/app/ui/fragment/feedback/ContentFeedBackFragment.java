/*
 * Feedback screen that reuses the whole FeedBackFragment form and wires it to a
 * ContentFeedBackController instead.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.feedback;

import be.jalrato.daisyonlineandroid.app.core.controller.feedback.ContentFeedBackController;
import be.jalrato.daisyonlineandroid.app.core.controller.feedback.base.FeedBackController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.feedback.base.FeedBackFragment;

public class ContentFeedBackFragment extends FeedBackFragment {

    public ContentFeedBackFragment() {}

    @Override
    protected FeedBackController createController() {
        // Overrides the base FeedBackController so submissions follow the content-feedback rules.
        return new ContentFeedBackController(this);
    }
}
