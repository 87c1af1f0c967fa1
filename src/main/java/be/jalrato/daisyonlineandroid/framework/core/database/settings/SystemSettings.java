/*
 * Keeps settings as string key-value rows in a "systemsetting" table through one static ORMLite
 * DAO, keyed by each Key's name(). initialize must run first, since every other method uses the
 * DAO it creates. Values are written as their toString() text and read back through the target
 * type's static valueOf(String). Failures are printed and swallowed: reads fall back to the
 * default, and writes and removals are skipped.
 */
package be.jalrato.daisyonlineandroid.framework.core.database.settings;

import be.jalrato.daisyonlineandroid.framework.core.database.Database;
import be.jalrato.daisyonlineandroid.framework.core.exceptions.ValueFormatException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

public class SystemSettings {
    /**
     * Shared by all static methods; it stays null if initialize was never called or creating the
     * DAO failed.
     */
    private static Dao<Pair, String> dao;

    public static void initialize(Database database) {
        try {
            dao = database.createDao(Pair.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns defaultValue when the row is missing, its value is null, the query fails or the text
     * cannot be converted.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Key key, Class<T> type, T defaultValue) {
        try {
            Pair setting = dao.queryForId(key.name());
            if (setting != null && setting.value != null) {
                return toValue(setting.value, type);
            }
        } catch (SQLException | ValueFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static <T> T get(Key key, Class<T> type) {
        return get(key, type, null);
    }

    public static String get(Key key) {
        return get(key, String.class);
    }

    public static <T> void set(Key key, T value) {
        try {
            // createOrUpdate replaces any row with the same key; a null or empty value is stored
            // as null, which get then treats as absent.
            dao.createOrUpdate(new Pair(key.name(), toString(value)));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void remove(Key key) {
        try {
            dao.deleteById(key.name());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @SuppressWarnings("unchecked")
    private static <T> T toValue(String value, Class<T> type) throws ValueFormatException{
        if (type == String.class){
            return (T) value;
        }

        try {
            // For example, Integer.class with "42" calls Integer.valueOf("42"); a type without a
            // static valueOf(String), or text it rejects, ends in ValueFormatException.
            return (T) type.getMethod("valueOf", String.class).invoke(null, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ValueFormatException(value, type);
        }
    }

    private static <T> String toString(T value){
        if (value == null){
            return null;
        }

        String s = value.toString();
        return s.isEmpty() ? null : s;
    }

    @DatabaseTable(tableName = "systemsetting")
    private static class Pair {

        /**
         * The key column is the primary key, so each Key name has at most one row.
         */
        @DatabaseField(columnName = "key", id = true)
        public String key;

        @DatabaseField(columnName = "value")
        public String value;

        Pair() { }

        Pair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
