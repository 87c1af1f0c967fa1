/*
 * Setting keys for the app as a whole, usable wherever the settings store takes a Key, since the
 * enum implements that interface.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;

public enum SystemSetting implements Key {
    LAST_ACTIVE_USER,
    OBBVERSION,
    MANUALVERSION,
    BOOKSHELF_LAYOUT,
    SLEEP_TIME,
    READING_SPEED,
    APP_VERSION_CODE,
    NAVIGATION_LEVEL,
    INSTALLATION_ID,
    TELNETRO_MUTE,
    ENABLE_TELNETRO_DARK_MODE,
    TELNETRO_TEXT_SCALE,
    SAVED_SERVER_RESOURCES,
    FIRST_RUN,
    BOOKMARK_SYNC_REPEAT_TIME
}
