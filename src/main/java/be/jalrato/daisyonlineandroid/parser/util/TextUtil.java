/*
 * Null and zero-length strings count as empty; whitespace-only text does not.
 */
package be.jalrato.daisyonlineandroid.parser.util;

public class TextUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
