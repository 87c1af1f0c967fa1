/*
 * AppCompatSeekBar that skips the superclass accessibility event initialization for view-selected
 * events. Every other event type gets the normal handling.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that does not announce selection events to accessibility services.
 */
public class SilentSeekBar extends AppCompatSeekBar {

    public SilentSeekBar(Context context) {
        super(context);
    }

    public SilentSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SilentSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // For TYPE_VIEW_SELECTED the superclass fill-in is skipped; all other event types pass
        // through unchanged.
        if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_SELECTED) {
            super.onInitializeAccessibilityEvent(event);
        }
    }
}
