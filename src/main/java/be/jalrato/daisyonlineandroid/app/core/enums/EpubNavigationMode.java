/*
 * Holds a single EPUB navigation mode choice, labelled by a string resource id it shares with
 * NavigationMode.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

public enum EpubNavigationMode {

    EASY_NAVIGATION_MODE(R.string.settings_navigation_mode_easy_navigation);


    private final int labelRes;

    EpubNavigationMode(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return labelRes;
    }
}
