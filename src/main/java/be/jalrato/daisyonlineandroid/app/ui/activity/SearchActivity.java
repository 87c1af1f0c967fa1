/*
 * Shows the search screen in the alternate app bar layout, with SearchFragment as its content and
 * search_title as its title resource.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SearchFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class SearchActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return SearchFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.search_title;
    }
}
