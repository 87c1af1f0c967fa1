/*
 * Setting keys for user preferences and saved state, covering reading display, sorting, downloads,
 * audio skipping, analytics consent and last played content. The enum implements Key, so each
 * constant can be passed straight to the settings store.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;

public enum UserSetting implements Key {
    ACCESSIBILITY_MODE,
    BOOKSHELF_SORT,
    BOOKSHELF_SORT_LOCAL,
    NAVIGATION_MODE,
    FONT_STYLE,
    FONT_SIZE,
    EPUB_FONT_SIZE,
    LINE_SPACING,
    THEME_COLOURS,
    THEME_COLOURS_NIGHT,
    HIGHLIGHT_COLOUR,
    HIGHLIGHT_COLOUR_NIGHT,
    DOWNLOAD_BOOK_WIFI_ONLY,
    AUDIO_SKIP_SETTING,
    EPUB_AUDIO_SKIP_SETTING,
    DAISY_AUTO_SCROLL,
    ASKED_ANALYTICS,
    ALLOW_ANALYTICS,
    LAST_PLAYED_CONTENT_ID,
    ASKED_BATTERY_OPTIMIZATION,
    EPUB_NAVIGATION_MODE,
    LAST_SUBSCRIPTIONlIST_UPDATE
}
