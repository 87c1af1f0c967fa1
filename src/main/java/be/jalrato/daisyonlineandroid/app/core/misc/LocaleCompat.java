/*
 * Thin wrapper that builds a Locale from a language tag.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import java.util.Locale;

public class LocaleCompat {
    public static Locale forLanguageTag(String languageTag) {
        return Locale.forLanguageTag(languageTag);
    }
}
