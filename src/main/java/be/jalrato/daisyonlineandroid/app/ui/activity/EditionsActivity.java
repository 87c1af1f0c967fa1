/*
 * Shows EditionsFragment under the alternate app bar, titled with the subscriptions string, and
 * goBack uses the standard back handling.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.EditionsFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class EditionsActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return EditionsFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.subscriptions;
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }
}
