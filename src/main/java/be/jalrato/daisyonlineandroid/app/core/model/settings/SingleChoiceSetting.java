/*
 * A setting shown with the single-choice view type; both constructors only forward their arguments
 * to Setting.
 */
package be.jalrato.daisyonlineandroid.app.core.model.settings;

import be.jalrato.daisyonlineandroid.app.core.enums.SettingsViewType;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;

public class SingleChoiceSetting extends Setting {

    public SingleChoiceSetting(Key key, int title, int description, String preference) {
        super(key, title, description, preference);
    }

    /**
     * Passes the enabled flag to Setting; the four-argument form leaves it to Setting's own
     * constructor.
     */
    public SingleChoiceSetting(Key key, int title, int description, String preference, boolean enabled) {
        super(key, title, description, preference, enabled);
    }

    @Override
    public int getViewType() {
        return SettingsViewType.SETTING_SINGLECHOICE.getValue();
    }
}
