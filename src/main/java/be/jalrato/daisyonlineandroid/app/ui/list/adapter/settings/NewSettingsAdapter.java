/*
 * Shows settings grouped by category: each item is a Pair of a SettingsCategory and its List of
 * Setting. Each group uses the settings_group_item layout and is rendered by a
 * NewSettingsViewHolder that receives the adapter's settings controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.settings;

import android.util.Pair;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsCategory;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings.NewSettingsViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

import java.util.List;

public class NewSettingsAdapter extends SimpleAdapter<Pair<SettingsCategory, List<Setting>>, NewSettingsViewHolder> {

    /**
     * Protected rather than private, so subclasses can read or replace it; every
     * NewSettingsViewHolder created receives the instance held here at that moment.
     */
    protected ISettingsController settingsController;

    public NewSettingsAdapter(ISettingsController settingsController) {
        this.settingsController = settingsController;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.settings_group_item;
    }

    @Override
    protected NewSettingsViewHolder createViewHolder(View view) {
        return new NewSettingsViewHolder(view, settingsController);
    }
}
