/*
 * Detail screen that keeps DetailActivity's action bar setup and title, and changes only the
 * fragment it hosts.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity.detail;

import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.MostReadDetailFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class MostReadDetailActivity extends DetailActivity {


    /**
     * Replaces the base DetailFragment with MostReadDetailFragment.
     */
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return MostReadDetailFragment.class;
    }
}
