/*
 * Base for the feedback screens. It adds nothing to AltAppBarActivity except a default fragment,
 * the same generic DetailFragment that the detail screens use.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity.feedback.base;

import be.jalrato.daisyonlineandroid.app.ui.activity.AltAppBarActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.base.DetailFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class FeedBackActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return DetailFragment.class;
    }
}
