/*
 * Base for screens using the standard app bar layout. On creation it installs the layout's toolbar
 * as the action bar with an up arrow, and applies an optional title from getTitleResource, marked
 * as an accessibility heading. For the lydhor flavour it chooses status bar icon contrast by night
 * mode. Unlike AltAppBarActivity it leaves the status bar colour untouched. Pressing up calls
 * goBack.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;

import java.util.ArrayList;

public abstract class AppBarActivity extends BaseActivity {
    /**
     * -1 means no title; any real resource id turns on both the title and the heading role.
     */
    private static final int NO_TITLE_RES = -1;
    protected Toolbar toolbar;

    @Override
    protected void onCreate() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int titleResource = getTitleResource();
        // The title must be set first, because the heading search looks for views showing its
        // text.
        if (titleResource != NO_TITLE_RES) {
            setTitle(titleResource);
            attemptToSetTitleAsHeading(titleResource);
        }

        // In night mode the light-status-bar flag is cleared, giving light icons; otherwise it is
        // set, giving dark icons. Other visibility bits are preserved.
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
        return R.layout.app_bar;
    }

    @Override
    public boolean onSupportNavigateUp() {
        goBack();
        return true;
    }

    /**
     * Searches the whole window for views containing the title text, ignoring case, and gives the
     * first one an accessibility delegate that reports it as a heading. An empty match list or a
     * non-TextView first match throws. The exception is caught, so the screen still works, just
     * without the heading role.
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
     * Returning the sentinel here means subclasses must override this to show a title.
     */
    protected int getTitleResource() {
        return NO_TITLE_RES;
    }
}
