/*
 * A plain BaseActivity, without the alternate app bar, whose only content is
 * UnderConstructionFragment.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.app.ui.fragment.UnderConstructionFragment;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class UnderConstructionActivity extends BaseActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return UnderConstructionFragment.class;
    }
}
