/*
 * Renders one settings category as a heading row whose body is rebuilt on each bind. For each
 * setting in the category's list, it inflates a single-choice row or a switch row into
 * options_holder. Single-choice rows forward taps to onItemClicked. Switch rows write the new
 * state into the setting and then call onItemToggle. Disabled settings are drawn at half opacity
 * and get no listeners. Accessibility delegates mark the whole row as a heading, give
 * single-choice rows a click action, and expose switch rows as checkable with the switch's live
 * state.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsCategory;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsViewType;
import be.jalrato.daisyonlineandroid.app.core.model.settings.SingleChoiceSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.ToggleSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

import java.util.List;

public class NewSettingsViewHolder extends BaseViewHolder<Pair<SettingsCategory, List<Setting>>> {

    final ISettingsController controller;
    TextView title;
    LinearLayout options_holder;

    public NewSettingsViewHolder(final View itemView, final ISettingsController controller) {
        super(itemView);

        this.controller = controller;

        // This delegate is installed once per holder, because the heading role does not depend on
        // the bound category.
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
    }

    @Override
    protected void bindViews() {
        title = itemView.findViewById(R.id.textview_title);
        options_holder = itemView.findViewById(R.id.options_holder);
    }

    @Override
    protected void render(final Pair<SettingsCategory, List<Setting>> item) {

        // The holder is reused across categories, so the rows from the previous bind are dropped
        // first. Without this, options_holder would keep growing on every rebind.
        options_holder.removeAllViews();

        title.setText(item.first.getName());

        // Rows are added in list order, and a setting whose view type matches neither case adds
        // nothing. The cast follows the view type value, so a setting's view type has to agree
        // with its class or the cast fails.
        for (final Setting setting : item.second) {
            if (setting.getViewType() == SettingsViewType.SETTING_SINGLECHOICE.getValue()) {
                render((SingleChoiceSetting) setting);
            } else if (setting.getViewType() == SettingsViewType.SETTING_TOGGLE.getValue()) {
                render((ToggleSetting) setting);
            }
        }


    }

    private void render(final SingleChoiceSetting setting) {
        // Inflating with attachToRoot false gives the row options_holder's layout params, while
        // addView at the end places it explicitly.
        final View option = LayoutInflater.from(itemView.getContext()).inflate(R.layout.setting_singlechoice_list_item, options_holder, false);

        // A disabled setting gets no tap handler, so tapping its row never reaches the controller.
        if(setting.isEnabled()) {
            option.setOnClickListener(v -> controller.onItemClicked(setting));
        } else {
            option.setOnClickListener(null);
        }

        // Dimming to half opacity is the only visual sign of a disabled setting, and icon, title
        // and subtitle are dimmed together.
        option.findViewById(R.id.imageview_setting_icon).setAlpha(setting.isEnabled() ? 1 : 0.5F);
        option.findViewById(R.id.textview_setting_title).setAlpha(setting.isEnabled() ? 1 : 0.5F);
        option.findViewById(R.id.textview_setting_subtitle).setAlpha(setting.isEnabled() ? 1 : 0.5F);

        ((ImageView) option.findViewById(R.id.imageview_setting_icon)).setImageResource(setting.getResIcon());
        ((TextView) option.findViewById(R.id.textview_setting_title)).setText(setting.getTitle());
        ((TextView) option.findViewById(R.id.textview_setting_subtitle)).setText(setting.getSubtitle());

        // Adds an explicit click action to the row for accessibility services, whether or not the
        // setting is enabled.
        ViewCompat.setAccessibilityDelegate(option, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
            }
        });

        options_holder.addView(option);
    }

    private void render(final ToggleSetting setting) {
        final View option = LayoutInflater.from(itemView.getContext()).inflate(R.layout.setting_switch_list_item, options_holder, false);
        final SwitchCompat switch_view = option.findViewById(R.id.switch_view);
        // The stored value is set before the listener, so binding reports no toggle.
        switch_view.setChecked(setting.isChecked());

        if (setting.isEnabled()) {
            // Tapping anywhere on the row flips the switch, which fires the change listener below.
            // Row taps and direct switch taps therefore take the same path.
            option.setOnClickListener(v -> ((SwitchCompat) option.findViewById(R.id.switch_view)).toggle());

            switch_view.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The setting is updated before the controller is told, so onItemToggle sees the
                // new value.
                setting.setChecked(isChecked);
                controller.onItemToggle(setting);
            });
        } else {
            option.setOnClickListener(null);
            switch_view.setOnCheckedChangeListener(null);
        }

        // Disabling the switch stops direct toggles, so together with the cleared listeners a
        // disabled setting cannot change from this row.
        switch_view.setEnabled(setting.isEnabled());
        // getContentDescription yields a string resource id, which is resolved here to the text
        // spoken for the switch.
        switch_view.setContentDescription(switch_view.getContext().getString(setting.getContentDescription()));

        ((TextView) option.findViewById(R.id.textview_setting_title)).setAlpha(setting.isEnabled() ? 1 : 0.5F);
        ((TextView) option.findViewById(R.id.textview_setting_subtitle)).setAlpha(setting.isEnabled() ? 1 : 0.5F);

        //Set the text for the title and subtitle
        ((TextView) option.findViewById(R.id.textview_setting_title)).setText(setting.getTitle());
        ((TextView) option.findViewById(R.id.textview_setting_subtitle)).setText(setting.getSubtitle());

        ViewCompat.setAccessibilityDelegate(option, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setCheckable(true);
                // The state is read when the node is built, so it reports the switch's current
                // state rather than its state at bind time.
                info.setChecked(switch_view.isChecked());
            }
        });

        options_holder.addView(option);
    }
}
