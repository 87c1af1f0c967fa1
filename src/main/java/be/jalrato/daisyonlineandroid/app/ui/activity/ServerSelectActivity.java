/*
 * Hosts server selection as a plain BaseActivity whose content is ServerSelectFragment. Both the
 * splash screen and the onboarding flow send the user here.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.view.View;

import be.jalrato.daisyonlineandroid.app.ui.fragment.ServerSelectFragment;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class ServerSelectActivity extends BaseActivity {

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
        // The fragment is returned as a class, so the base activity creates it.
        return ServerSelectFragment.class;
    }
}
