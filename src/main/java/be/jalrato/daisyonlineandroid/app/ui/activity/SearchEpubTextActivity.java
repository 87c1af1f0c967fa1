/*
 * Hosts text search in EPUB content inside the alternate app bar layout, using
 * SearchEpubTextFragment and the search_text_title string that SearchTextActivity also uses.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SearchEpubTextFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class SearchEpubTextActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return SearchEpubTextFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.search_text_title;
    }
}
