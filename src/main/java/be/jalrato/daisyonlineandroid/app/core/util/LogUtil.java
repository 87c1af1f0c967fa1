/*
 * Declares an empty utility class with no members.
 */
package be.jalrato.daisyonlineandroid.app.core.util;

public class LogUtil {
}
