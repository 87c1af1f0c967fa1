/*
 * Static helpers for null and empty checks, null-guarded calls to an Action or Callback, and
 * reverse lookups that find the keys mapped to a value. Each method is stateless and independent
 * of the others.
 */
package be.jalrato.daisyonlineandroid.framework.core.util;

import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonUtil {

    public static boolean notNull(Object object) {
        return !isNull(object);
    }

    /**
     * Returns the fallback only when the object is null, so a non-null empty value such as "" is
     * returned as is.
     */
    public static <T> T nonNull(T object, T fallback) {
        return isNull(object) ? fallback : object;
    }

    public static boolean isNullOrEmpty(String string) {

        return isNull(string) || string.isEmpty();

    }

    public static boolean isNullOrEmpty(List list) {

        return list == null || list.isEmpty();

    }

    public static void tryPerform(Action action) {

        if (notNull(action))
            action.perform();

    }

    public static <T> void tryInvoke(Callback<T> callback, T param) {

        if (notNull(callback))
            callback.invoke(param);

    }

    /**
     * Scans entries in the map's iteration order and returns the first key whose value equals the
     * given one. The value must be non-null because equals is called on it. The default key is
     * returned when nothing matches, including for an empty map.
     */
    public static <K, V> K reverseLookup(Map<K, V> map, V value, K defaultKey) {

        for (Map.Entry<K, V> entry : map.entrySet())
            if (value.equals(entry.getValue()))
                return entry.getKey();

        return defaultKey;
    }

    public static <K, V> K reverseLookup(Map<K, V> map, V value) {

        return reverseLookup(map, value, null);

    }

    /**
     * Collects every key mapped to the value, in iteration order. It returns an empty list, never
     * null, when nothing matches.
     */
    public static <K, V> List<K> reverseLookupAll(Map<K, V> map, V value) {

        List<K> result = new ArrayList<>();

        for (Map.Entry<K, V> entry : map.entrySet())
            if (value.equals(entry.getValue()))
                result.add(entry.getKey());

        return result;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }
}
