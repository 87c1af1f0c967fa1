/*
 * Shows a settings category name as a list row and marks it as a heading for accessibility
 * services. The heading role is applied twice: once on the whole row in the constructor, and again
 * on the title view in every render call.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsCategory;
import be.jalrato.daisyonlineandroid.app.ui.fragment.SettingsFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

public class SettingsCategoryViewHolder extends BaseMultiViewHolder<SettingsFragment.CategoryListItem> {

    TextView title;

    public SettingsCategoryViewHolder(View itemView, final ISettingsController controller) {
        super(itemView);
        // This delegate is attached once, because the row's heading role stays the same whichever
        // category is bound.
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
    }

    @Override
    protected void render(SettingsFragment.CategoryListItem item) {
        // Only the category's name is shown; the rest of the list item is not read here.
        final SettingsCategory category = item.getCategory();
        title.setText(category.getName());

        // A new delegate replaces the title's previous one on each bind. Recycling therefore
        // leaves exactly one heading delegate on the title rather than stacking them.
        ViewCompat.setAccessibilityDelegate(title, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
    }
}
