/*
 * Base for the detail screens. After the parent's onCreate it gives the support action bar an up
 * arrow, no title text and a slight elevation. Its default fragment is the generic DetailFragment,
 * and each subclass overrides that choice.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity.detail.base;

import androidx.appcompat.app.ActionBar;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.activity.AltAppBarActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.detail.base.DetailFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class DetailActivity extends AltAppBarActivity {

    @Override
    protected void onCreate() {
        super.onCreate();

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The small elevation gives the bar a faint shadow.
        actionBar.setElevation(.1f);
    }

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return DetailFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.content_details;
    }
}
