/*
 * Each mode carries the string resource id shown as its label in settings.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Navigate in DAISY.
 */
public enum NavigationMode {

    EASY_NAVIGATION_MODE(R.string.settings_navigation_mode_easy_navigation),
    TAP_ZONES(R.string.settings_navigation_mode_tap_zones),
    AUDIO_PLAYER(R.string.settings_navigation_mode_audio_player);

    private final int labelRes;

    /**
     * The label parameter holds a string resource id, stored as labelRes.
     */
    NavigationMode(int label) {
        this.labelRes = label;
    }

    public int getLabel() {
        return labelRes;
    }
}
