/*
 * A Setting subclass that passes its key, title, description and preference unchanged to Setting
 * and reports a view type value from SettingsViewType.
 */
package be.jalrato.daisyonlineandroid.app.core.model.settings;

import be.jalrato.daisyonlineandroid.app.core.enums.SettingsViewType;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;

public class MultipleChoiceSetting extends Setting {

    public MultipleChoiceSetting(Key key, int title, int description, String preference) {
        super(key, title, description, preference);
    }

    @Override
    public int getViewType() {
        return SettingsViewType.SETTING_SINGLECHOICE.getValue();
    }
}
