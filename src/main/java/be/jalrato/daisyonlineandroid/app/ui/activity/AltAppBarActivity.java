/*
 * Base for screens using the alternate app bar layout. On creation it installs the layout's
 * toolbar as the action bar with an up arrow and applies the optional title from getTitleResource.
 * It then paints the status bar with the alternate colour and, for the lydhor flavour, picks light
 * or dark status bar icons from night mode. The up arrow routes to goBack, which subclasses may
 * override.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;

import java.util.ArrayList;

public abstract class AltAppBarActivity extends BaseActivity {
    /**
     * Sentinel meaning no title; subclasses return a real string resource id to get one.
     */
    private static final int NO_TITLE_RES = -1;
    protected Toolbar toolbar;

    @Override
    protected void onCreate() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int titleResource = getTitleResource();
        // The title is set before the heading search, because that search matches views by their
        // displayed text.
        if (titleResource != NO_TITLE_RES) {
            setTitle(titleResource);
            attemptToSetTitleAsHeading(titleResource);
        }

        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.alt_statusbar_color));

        // In night mode, clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives light icons for a dark
        // bar; by day, setting it gives dark icons. The bitwise and/or keeps every other
        // visibility bit.
        if (be.jalrato.daisyonlineandroid.BuildConfig.FLAVOR.equals("lydhor")) {
            View windowDecorView = getWindow().getDecorView();
            if (isNightMode()) {
                windowDecorView.setSystemUiVisibility(windowDecorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                windowDecorView.setSystemUiVisibility(windowDecorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.alt_app_bar;
    }

    @Override
    public boolean onSupportNavigateUp() {
        goBack();
        return true;
    }

    /**
     * Finds views anywhere in the window whose text contains the title, ignoring case, and marks
     * the first one as an accessibility heading so screen readers announce it that way. If nothing
     * matches or the first match is not a TextView, the exception is swallowed and the title stays
     * a plain label.
     */
    private void attemptToSetTitleAsHeading(int titleResId) {
        try {
            View rootView = getWindow().getDecorView();
            ArrayList<View> titleViews = new ArrayList<>();
            rootView.findViewsWithText(titleViews, getString(titleResId), View.FIND_VIEWS_WITH_TEXT);
            TextView titleView = (TextView) titleViews.get(0);

            ViewCompat.setAccessibilityDelegate(titleView,
                    new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host,
                                                                      AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setHeading(true);
                        }
                    }
            );
        } catch (Exception e) {
            // fail silently
        }
    }

    /**
     * The default returns the sentinel, so no title is set unless a subclass overrides this.
     */
    protected int getTitleResource() {
        return NO_TITLE_RES;
    }
}
