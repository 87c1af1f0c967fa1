/*
 * Shows subscription management in the alternate app bar layout, with SubscriptionFragment as its
 * content and manage_subscriptions as its title resource.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SubscriptionFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class SubscriptionActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return SubscriptionFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.manage_subscriptions;
    }
}
