/*
 * Binds a toggle setting to a row with a switch and reports user changes back to the controller. A
 * change first stores the new checked state in the setting and then calls onItemToggle. The change
 * listener is installed once in the constructor and reads the holder's current item. render guards
 * its own programmatic setChecked with the binding flag, so rebinding is not taken for a user
 * toggle.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.settings.ToggleSetting;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

public class SettingSwitchViewHolder extends BaseMultiViewHolder<ToggleSetting> {

    protected SwitchCompat switch_view;
    protected TextView title;
    protected TextView subtitle;
    protected ImageView icon;
    /**
     * This flag is true only while render pushes the stored state into the switch, so that change
     * is not reported as a user toggle.
     */
    private boolean binding;


    public SettingSwitchViewHolder(View itemView, final ISettingsController controller) {
        super(itemView);

        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
            }
        });

        // switch_view must already be non-null when the constructor reaches this line. The lambda
        // uses item as it is at toggle time, which is the setting currently bound.
        switch_view.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (binding) {
                return;
            }
            item.setChecked(isChecked);
            controller.onItemToggle(item);
        });
    }

    @Override
    protected void bindViews() {
        icon = itemView.findViewById(R.id.imageview_setting_icon);
        title = itemView.findViewById(R.id.textview_setting_title);
        subtitle = itemView.findViewById(R.id.textview_setting_subtitle);
        switch_view = itemView.findViewById(R.id.switch_view);
    }

    @Override
    protected void render(final ToggleSetting item) {
        //Set the text for the title and subtitle
        title.setText(item.getTitle());
        switch_view.setContentDescription(switch_view.getContext().getString(item.getContentDescription()));
        subtitle.setText(item.getSubtitle());

        // Without the flag, a recycled holder whose switch differs from the new item's state would
        // fire the listener. It would then write the value back and notify the controller as if
        // the user had toggled.
        binding = true;
        switch_view.setChecked(item.isChecked());
        binding = false;
    }
}
