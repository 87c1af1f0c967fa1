/*
 * Row kinds in the settings list, each mapped to a distinct integer view type from 0 to 2.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

public enum SettingsViewType {

    CATEGORY(0),
    SETTING_SINGLECHOICE(1),
    SETTING_TOGGLE(2);

    private final int viewType;

    SettingsViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getValue() {
        return viewType;
    }
}
