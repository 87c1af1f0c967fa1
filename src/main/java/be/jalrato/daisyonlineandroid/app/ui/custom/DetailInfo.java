/*
 * Key/value row inflated from R.layout.detail_info into this LinearLayout. When a click listener
 * is given, the row body becomes clickable and the value text is tinted with the accent color. The
 * body also offers accessibility services a click action labelled with the search string. Without
 * a listener the row stays plain text.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;

public class DetailInfo extends LinearLayout {

    /**
     * Read-only row: passes a null listener, so init skips all of the clickable setup.
     */
    public DetailInfo(Context context, String key, String value) {
        super(context);
        init(context, key, value, null);
    }

    public DetailInfo(Context context, String key, String value, View.OnClickListener onClickListener) {
        super(context);
        init(context, key, value, onClickListener);
    }

    private void init(Context context, String key, String value, View.OnClickListener onClickListener) {
        // Inflating with this view as root attaches the layout's views here, so the findViewById
        // calls below search inside this row.
        inflate(context, R.layout.detail_info, this);
        ((TextView) findViewById(R.id.key)).setText(key);

        TextView valueTextView = findViewById(R.id.value);
        valueTextView.setText(value);

        if (onClickListener != null) {
            findViewById(R.id.detail_info_body).setOnClickListener(onClickListener);
            ViewCompat.setAccessibilityDelegate(findViewById(R.id.detail_info_body), new AccessibilityDelegateCompat() {

                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Labels the click action with the search string, so screen readers describe
                    // activating the row as a search rather than a generic click.
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK,
                        getContext().getString(R.string.search)));
                }

                @Override
                public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                    super.onPopulateAccessibilityEvent(host, event);

                    // Marks the body clickable again each time an accessibility event is filled in
                    // for it.
                    host.setClickable(true);
                }
            });

            valueTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        }
    }
}
