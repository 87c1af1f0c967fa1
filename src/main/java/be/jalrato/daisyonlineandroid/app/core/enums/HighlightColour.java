/*
 * Highlight colour pairs, each named as text colour on background colour, with a string resource
 * id used as its settings label.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

public enum HighlightColour {

    BLUE_ON_YELLOW(R.string.settings_highlight_label_blue_yellow),
    BLACK_ON_GREEN(R.string.settings_highlight_label_black_green),
    BLACK_ON_LIGHT_BLUE(R.string.settings_highlight_label_black_light_blue),
    YELLOW_ON_BLUE(R.string.settings_highlight_label_yellow_blue);

    private final int labelRes;

    HighlightColour(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Returns the resource id, not resolved text.
     */
    public int getLabel() {
        return labelRes;
    }
}
