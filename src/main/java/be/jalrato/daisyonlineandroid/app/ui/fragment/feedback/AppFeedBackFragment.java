/*
 * Feedback screen that reuses the whole FeedBackFragment form and wires it to an
 * AppFeedBackController.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.feedback;

import be.jalrato.daisyonlineandroid.app.core.controller.feedback.AppFeedBackController;
import be.jalrato.daisyonlineandroid.app.core.controller.feedback.base.FeedBackController;
import be.jalrato.daisyonlineandroid.app.ui.fragment.feedback.base.FeedBackFragment;

public class AppFeedBackFragment extends FeedBackFragment {

    public AppFeedBackFragment() {}

    @Override
    protected FeedBackController createController() {
        // Overrides the base FeedBackController so submissions follow the app-feedback rules.
        return new AppFeedBackController(this);
    }
}
