/*
 * Detail screen that keeps DetailActivity's action bar setup and title, and changes only the
 * fragment it hosts.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity.detail;

import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.BrowseDetailFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class BrowseDetailActivity extends DetailActivity {

    /**
     * Replaces the base DetailFragment with BrowseDetailFragment.
     */
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return BrowseDetailFragment.class;
    }
}
