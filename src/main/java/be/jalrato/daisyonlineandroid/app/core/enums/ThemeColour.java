/*
 * Reader colour schemes, where DEFAULT uses the shared settings_default label and the others name
 * text on background colours, each labelled by a string resource id.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

public enum ThemeColour {
    DEFAULT(R.string.settings_default),
    BLACK_ON_WHITE(R.string.settings_theme_colors_label_black_white),
    SEPIA(R.string.settings_theme_colors_label_sepia),
    WHITE_ON_BLACK(R.string.settings_theme_colors_label_white_black),
    YELLOW_ON_BLACK(R.string.settings_theme_colors_label_yellow_black);

    private final int labelRes;

    ThemeColour(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return labelRes;
    }
}
