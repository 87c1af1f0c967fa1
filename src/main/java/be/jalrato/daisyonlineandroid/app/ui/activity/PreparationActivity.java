/*
 * Opens the preparation step as a plain BaseActivity rather than one with the alternate app bar,
 * and its content is the PreparationFragment returned from getInitialFragment.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.view.View;

import be.jalrato.daisyonlineandroid.app.ui.fragment.PreparationFragment;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class PreparationActivity extends BaseActivity {

    @Override
    protected void onCreate() {
        super.onCreate();

        if ("anderslezen".equals("lydhor")) {
            final View decorView = getWindow().getDecorView();
            if (isNightMode()) {
                // Clear the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR flag.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Set the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR flag.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        // Returns a class rather than an instance, so creating the fragment is left to the base
        // activity; the splash screen leads here through renderPreparation.
        return PreparationFragment.class;
    }
}
