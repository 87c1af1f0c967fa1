/*
 * Line spacing multipliers, with DEFAULT at 0 meaning no chosen spacing, shown by a localized
 * label instead.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;

public enum LineSpacing {

    DEFAULT(0f),
    SMALLEST(0.75f),
    SMALLER(1f),
    NORMAL(1.5f),
    LARGER(2f),
    MORE_LARGER(2.5f),
    LARGEST(3f);

    private final float value;

    LineSpacing(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    /**
     * Compares with DEFAULT's 0f; other values print through String.valueOf, so NORMAL shows "1.5"
     * and SMALLER "1.0".
     */
    public String getLabel(Context context) {
        return (value == DEFAULT.getValue() ? context.getString(R.string.settings_default) : String.valueOf(value));
    }
}
