/*
 * Builds a table from each ConsoleNotificationLogType ordinal to a fixed index from 1 to 6, so a
 * switch over the log type can branch on small constant integers instead of the constants
 * themselves.
 */
package app.bridge2;

import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType;

public final class ConsoleLogTypeMapping {

    // Maps enum ordinals to switch case indices
    public static final int[] $SwitchMap$com$telnetro$nativebridge$message$console$ConsoleNotificationLogType;

    static {
        // Sized by the enum's constant count at run time; any slot not written below stays 0,
        // which matches none of the indices 1 to 6.
        int[] mapping = new int[ConsoleNotificationLogType.values().length];
        // Each lookup has its own try, so a constant that is absent at run time (NoSuchFieldError)
        // only leaves its slot at 0 and the remaining slots are still filled.
        try {
            mapping[ConsoleNotificationLogType.ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[ConsoleNotificationLogType.ONERROR.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[ConsoleNotificationLogType.WARN.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[ConsoleNotificationLogType.INFO.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[ConsoleNotificationLogType.LOG.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[ConsoleNotificationLogType.DEBUG.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$telnetro$nativebridge$message$console$ConsoleNotificationLogType = mapping;
    }
}
