/*
 * Chooses where an incoming link leads. When there is no current session and the last one cannot
 * be restored, it caches the link's "code" query parameter and opens the login screen. Otherwise
 * it opens the splash screen.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.net.Uri;
import android.view.View;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;

public class DeepLinkLoginActivity extends BaseActivity {

    @Override
    public void onCreate() {
        super.onCreate();

        Uri data = this.getIntent().getData();

        // The && short-circuits, so tryRestoreLastSession runs only when there is no current
        // session.
        if (SessionManager.getInstance().getCurrent() == null && !SessionManager.getInstance().tryRestoreLastSession()) {
            if (data != null) {
                // get authorization code and launch login activity.
                String code = data.getQueryParameter("code");
                // If the link has no "code" parameter, getQueryParameter returns null and that
                // null is cached under AUTHORIZATION_CODE.
                Cache.put(Key.AUTHORIZATION_CODE, code);
            }
            launch(LoginActivity.class, true);
        } else {
            if ("anderslezen".equals("lydhor")) {
                View decorView = getWindow().getDecorView();
                if (isNightMode()) {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
            launch(SplashActivity.class, true);
        }
    }
}
