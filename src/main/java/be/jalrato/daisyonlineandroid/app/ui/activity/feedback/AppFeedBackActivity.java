/*
 * Feedback screen that overrides both of FeedBackActivity's hooks, pairing AppFeedBackFragment
 * with the app_feedback_title string.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity.feedback;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.base.FeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.feedback.AppFeedBackFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class AppFeedBackActivity extends FeedBackActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return AppFeedBackFragment.class;
    }

    /**
     * Returns the string resource id R.string.app_feedback_title to the base class's title hook.
     */
    @Override
    protected int getTitleResource() {
        return R.string.app_feedback_title;
    }
}
