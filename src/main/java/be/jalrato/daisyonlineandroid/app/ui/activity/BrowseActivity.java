/*
 * Hosts BrowseFragment under the alternate app bar with the browse title.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.BrowseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class BrowseActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return BrowseFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.browse_title;
    }

    /**
     * The up arrow calls goBack, so routing it to the inherited back-press handling makes up
     * behave like the system back button.
     */
    @Override
    public void goBack() {
        super.onBackPressed();
    }


}
