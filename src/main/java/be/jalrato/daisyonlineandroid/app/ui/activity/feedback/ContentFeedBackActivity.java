/*
 * Feedback screen that overrides both of FeedBackActivity's hooks, pairing ContentFeedBackFragment
 * with the content_feedback_title string.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity.feedback;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.base.FeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.feedback.ContentFeedBackFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class ContentFeedBackActivity extends FeedBackActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return ContentFeedBackFragment.class;
    }

    /**
     * Returns the string resource id R.string.content_feedback_title to the base class's title
     * hook.
     */
    @Override
    protected int getTitleResource() {
        return R.string.content_feedback_title;
    }
}
