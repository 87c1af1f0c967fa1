/*
 * Font choices, each holding a font family name, a file URL into the app's bundled asset fonts,
 * and the string resource id of its label. DEFAULT is built through the one-argument constructor,
 * so it carries only a label.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

public enum FontStyle {

    DEFAULT(R.string.settings_default),
    AMERICAN_TYPEWRITER("American Typewriter", "file:///android_asset/fonts/american_typewriter.ttf", R.string.font_style_american_typewriter),
    ARIAL("Arial", "file:///android_asset/fonts/arial.ttf", R.string.font_style_arial),
    COURIER("Courier", "file:///android_asset/fonts/courier.ttf", R.string.font_style_courier),
    HELVETICA("Helvetica", "file:///android_asset/fonts/helvetica.ttf", R.string.font_style_helvetica),
    OPENDYSLEXIC("openDyslexic", "file:///android_asset/fonts/openDyslexic3.ttf", R.string.font_style_open_dyslexic3),
    TIMES_NEW_ROMAN("Times New Roman", "file:///android_asset/fonts/times.ttf", R.string.font_style_times),
    VERDANA("Verdana", "file:///android_asset/fonts/verdana.ttf", R.string.font_style_verdana);

    /**
     * Font family name as given, such as "Times New Roman"; getName returns this field, not the
     * constant's own name() such as TIMES_NEW_ROMAN.
     */
    private final String name;
    private final String path;
    private final int labelRes;

    /**
     * Delegates to the full constructor with empty name and path; only DEFAULT uses this form.
     */
    FontStyle(int labelRes) {
        this("","", labelRes);
    }

    FontStyle(String name, String path, int labelRes) {
        this.name = name;
        this.path = path;
        this.labelRes = labelRes;
    }

    public int getLabel() {
        return labelRes;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
