/*
 * Renders a mixed settings list in which each row's integer view type picks both its layout and
 * its holder. -1 gives an empty placeholder row, and the CATEGORY, SETTING_SINGLECHOICE and
 * SETTING_TOGGLE values of SettingsViewType give category headers, single-choice rows and switch
 * rows. Any other value throws InvalidViewTypeException in either method, so a new row type needs
 * a matching branch in both overrides.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.settings;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsViewType;
import be.jalrato.daisyonlineandroid.app.ui.list.exceptions.InvalidViewTypeException;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings.SettingSingleChoiceViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings.SettingSwitchViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings.SettingsCategoryViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleMultiAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultiAdapterModel;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

public class SettingsAdapter extends SimpleMultiAdapter{
    protected ISettingsController settingsController;

    public SettingsAdapter(ISettingsController settingsController) {
        this.settingsController=settingsController;
    }

    @Override
    protected int getLayoutResource(int viewType) {
        // -1 is handled apart from the SettingsViewType values and maps to empty_item.
        if(viewType==-1){
            return R.layout.empty_item;
        }
        else if(viewType== SettingsViewType.CATEGORY.getValue()){
            return R.layout.setting_category_list_item;
        }
        else if(viewType== SettingsViewType.SETTING_SINGLECHOICE.getValue()){
            return R.layout.setting_singlechoice_list_item;
        }
        else if(viewType== SettingsViewType.SETTING_TOGGLE.getValue()){
            return R.layout.setting_switch_list_item;
        }
        else{
            // Reached for any value that matches none of the four branches; there is no fallback
            // layout.
            throw new InvalidViewTypeException();
        }
    }

    @Override
    protected BaseMultiViewHolder createViewHolder(View view, int viewType) {
        if(viewType==-1){
            // Anonymous holder for the -1 placeholder row: bindViews and render do nothing, so the
            // row displays the empty_item layout with nothing bound from its model.
            return new BaseMultiViewHolder(view){

                @Override
                protected void bindViews() {

                }

                @Override
                protected void render(MultiAdapterModel model) {

                }
            };
        }
        else if(viewType== SettingsViewType.CATEGORY.getValue()){
            return new SettingsCategoryViewHolder(view, settingsController);
        }
        else if(viewType== SettingsViewType.SETTING_SINGLECHOICE.getValue()){
            return new SettingSingleChoiceViewHolder(view, settingsController);
        }
        else if(viewType== SettingsViewType.SETTING_TOGGLE.getValue()){
            return new SettingSwitchViewHolder(view, settingsController);
        }
        else{
            throw new InvalidViewTypeException();
        }
    }
}
