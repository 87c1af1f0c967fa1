/*
 * Hosts ContentDiscoveryFragment under the alternate app bar with the content discovery title.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.ContentDiscoveryFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class ContentDiscoveryActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return ContentDiscoveryFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.content_discovery_title;
    }

    /**
     * Up calls goBack, so sending it to the inherited back-press handling makes up act as a system
     * back press on this screen.
     */
    @Override
    public void goBack() {
        super.onBackPressed();
    }
}
