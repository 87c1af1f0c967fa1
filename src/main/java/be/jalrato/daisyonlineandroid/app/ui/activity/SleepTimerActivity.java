/*
 * Shows the sleep timer settings in the alternate app bar layout, with SleepTimerFragment as its
 * content and sleeptimer_title as its title resource.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SleepTimerFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class SleepTimerActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return SleepTimerFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.sleeptimer_title;
    }
}
