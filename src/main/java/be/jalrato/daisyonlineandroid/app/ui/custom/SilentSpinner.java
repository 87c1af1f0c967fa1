/*
 * Generic SimpleSpinner that skips the superclass accessibility event initialization for
 * view-selected events and forwards all other event types. Its constructors only pass through to
 * SimpleSpinner, so subclasses such as NavigationSpinner get this filtering by extending it.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.RequiresApi;

import be.jalrato.daisyonlineandroid.framework.ui.custom.SimpleSpinner;

/**
 * A spinner that does not announce selection events to accessibility services.
 */
@SuppressWarnings({ "unused" })
public class SilentSpinner<T> extends SimpleSpinner<T> {

    public SilentSpinner(Context context) {
        super(context);
    }

    public SilentSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SilentSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Limited to API 21 and above, like the popupTheme constructor below.
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SilentSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public SilentSpinner(Context context, int mode) {
        super(context, mode);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SilentSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, mode, popupTheme);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // Only TYPE_VIEW_SELECTED is filtered; actions that raise other event types are still
        // described normally.
        if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_SELECTED) {
            super.onInitializeAccessibilityEvent(event);
        }
    }
}
