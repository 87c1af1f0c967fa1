/*
 * Shows EulaFragment under the alternate app bar, with no title of its own.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.app.ui.fragment.EulaFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class EulaActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return EulaFragment.class;
    }
}
