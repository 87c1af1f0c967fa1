/*
 * Holds the state of one settings entry: a key, an icon value, a title value and a subtitle, plus
 * an enabled flag. Key, icon and title are fixed at construction, while the subtitle and enabled
 * flag can be changed later.
 */
package be.jalrato.daisyonlineandroid.app.core.model.settings.base;

import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultiAdapterModel;

public abstract class Setting extends MultiAdapterModel {

    /**
     * Only this flag and the subtitle can change after construction.
     */
    private boolean enabled;
    private final Key key;
    private final int resIcon;
    private final int title;
    private String subtitle;

    /**
     * Starts the entry enabled. Use the five-argument constructor to create it disabled.
     */
    public Setting(Key key, int resIcon, int title, String subtitle) {
        this.enabled = true;
        this.key = key;
        this.resIcon = resIcon;
        this.title = title;
        this.subtitle = subtitle;
    }

    public Setting(Key key, int resIcon, int title, String subtitle, boolean enabled) {
        this.key = key;
        this.resIcon = resIcon;
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
    }

    public Key getKey() {
        return key;
    }

    public int getResIcon() {
        return resIcon;
    }

    public int getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Replaces the subtitle that getSubtitle returns from then on.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
