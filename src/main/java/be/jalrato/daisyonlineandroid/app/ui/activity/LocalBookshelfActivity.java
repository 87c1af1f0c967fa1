/*
 * Shows LocalBookshelfFragment under the alternate app bar, titled with the local bookshelf string
 * resource.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.LocalBookshelfFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class LocalBookshelfActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return LocalBookshelfFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.local_bookshelf_title;
    }
}
