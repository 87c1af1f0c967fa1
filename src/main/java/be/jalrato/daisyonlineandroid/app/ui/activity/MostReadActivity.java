/*
 * Shows the most-read list screen: it hosts MostReadFragment in the alternate app bar layout and
 * titles it with R.string.mostread.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.MostReadFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class MostReadActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return MostReadFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.mostread;
    }
}
