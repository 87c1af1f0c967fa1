/*
 * A setting shown with the toggle view type that keeps a checked state and a separate content
 * description id.
 */
package be.jalrato.daisyonlineandroid.app.core.model.settings;

import be.jalrato.daisyonlineandroid.app.core.enums.SettingsViewType;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;

public class ToggleSetting extends Setting {

    /**
     * The first two constructors reuse description here, while the third takes a summary, which
     * Setting receives as its description, and a distinct contentDescription.
     */
    private final int contentDescription;
    private boolean isChecked;

    public ToggleSetting(Key key, int title, int description, String preference, boolean isChecked) {
        super(key, title, description, preference);
        this.contentDescription = description;
        this.isChecked = isChecked;
    }

    public ToggleSetting(Key key, int title, int description, String preference, boolean isChecked, boolean enabled) {
        super(key, title, description, preference, enabled);
        this.contentDescription = description;
        this.isChecked = isChecked;
    }

    public ToggleSetting(Key key, int title, int summary, int contentDescription, String preference, boolean isChecked) {
        super(key, title, summary, preference);
        this.contentDescription = contentDescription;
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Only updates this field; nothing here writes the new state to the preference.
     */
    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public int getContentDescription() {
        return contentDescription;
    }

    @Override
    public int getViewType() {
        return SettingsViewType.SETTING_TOGGLE.getValue();
    }
}
