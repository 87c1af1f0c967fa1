/*
 * Scale factors for EPUB text size, where 1 is normal size, with labels built as percentages.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

public enum EpubFontSize {
    SMALLER(0.75f),
    NORMAL(1f),
    LARGER(1.5f),
    MORE_LARGER(2f),
    MORE_MORE_LARGER(2.5f),
    LARGEST(3f);

    private final float value;

    EpubFontSize(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    /**
     * Rounds the factor times 100, so 0.75 gives "75%" and 2.5 gives "250%".
     */
    public String getLabel() {
        return Math.round(value * 100) + "%";
    }
}
