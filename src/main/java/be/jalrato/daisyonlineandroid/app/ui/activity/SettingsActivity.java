package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SettingsFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

/**
 * Alternate-app-bar screen that hosts SettingsFragment. Which settings it lists is cached under
 * Key.SETTINGS_TYPE by the screen that launches it.
 */
public class SettingsActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return SettingsFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.action_label_settings;
    }
}
