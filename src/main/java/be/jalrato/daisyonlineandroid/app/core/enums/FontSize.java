/*
 * Text sizes as integer values, where DEFAULT holds 0 to mark that no size was chosen and gets a
 * localized label instead of a number.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;

public enum FontSize {

    DEFAULT(0),
    X_SMALL(10),
    SMALL(11),
    REGULAR(12),
    LARGE(14),
    X_LARGE(16),
    XX_LARGE(18),
    XXX_LARGE(20),
    XXXX_LARGE(22),
    XXXXX_LARGE(24),
    XXXXXX_LARGE(26),
    XXXXXXX_LARGE(28),
    XXXXXXXX_LARGE(36),
    XXXXXXXXX_LARGE(48),
    XXXXXXXXXX_LARGE(72);

    private final int value;

    FontSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Compares the value with DEFAULT's 0, so only DEFAULT shows the settings_default string;
     * LARGE shows "14" and XXXXXXXXXX_LARGE "72".
     */
    public String getLabel(Context context) {
        return (value == DEFAULT.getValue() ? context.getString(R.string.settings_default) : String.valueOf(value));
    }
}
