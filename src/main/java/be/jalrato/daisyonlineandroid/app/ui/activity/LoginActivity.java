/*
 * Hosts the login screen. LoginFragment is shown in a plain BaseActivity instead of the
 * AltAppBarActivity that the reader and list screens use. onCreate runs the base setup and then a
 * status-bar block for night or day mode.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.view.View;

import be.jalrato.daisyonlineandroid.app.ui.fragment.LoginFragment;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate() {
        super.onCreate();

        if ("anderslezen".equals("lydhor")) {
            View decorView = getWindow().getDecorView();
            if (isNightMode()) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return LoginFragment.class;
    }
}
