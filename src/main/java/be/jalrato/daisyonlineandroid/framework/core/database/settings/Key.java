/*
 * Names a setting; SystemSettings stores each value under the string its name() returns.
 */
package be.jalrato.daisyonlineandroid.framework.core.database.settings;

public interface Key {
    String name();
}
