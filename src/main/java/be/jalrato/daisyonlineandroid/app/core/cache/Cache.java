/*
 * Keeps one static map from Key to any object for the whole process, so one controller can store a
 * value, such as the content for a detail screen, and another can later read or take it. get and
 * remove cast unchecked to the caller's type and fall back to a given default.
 */
package be.jalrato.daisyonlineandroid.app.core.cache;

import java.util.HashMap;
import java.util.Map;

public class Cache {

    private static final Map<Key, Object> cacheMap = new HashMap<>();

    // -----------------------------------------------------------------------------------------------
    // Public Methods
    // -----------------------------------------------------------------------------------------------

    public static void put(Key key, Object value) {
        cacheMap.put(key, value);
    }

    public static <T> T get(Key key, T defaultValue) {
        Object value = cacheMap.get(key);
        // A stored null counts as absent, so it also yields defaultValue.
        if (value == null) {
            return defaultValue;
        }
        return (T) value;
    }

    public static <T> T get(Key key) {
        return get(key, null);
    }

    public static <T> T remove(Key key, T defaultValue) {
        Object value = cacheMap.remove(key);
        if (value == null) {
            return defaultValue;
        }
        return (T) value;
    }

    public static <T> T remove(Key key) {
        return remove(key, null);
    }

    public static void clear() {
        cacheMap.clear();
    }
}
