/*
 * Stores per-user settings as string rows in a "usersetting" table, one row per user and key. The
 * row id is built from the key and the user id, so set's createOrUpdate replaces a key's earlier
 * value instead of adding a row. get reads the row back and turns the string into the requested
 * type: String is returned as is, and other types go through their static valueOf(String). A
 * missing row, a null value or a failed conversion gives the caller's default. init must run
 * before get or set, because both use the manager it assigns.
 */
package be.jalrato.daisyonlineandroid.app.core.database.usersettings;

import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;
import be.jalrato.daisyonlineandroid.framework.core.exceptions.ValueFormatException;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("ALL")
public class UserSettings {

    private final User user;
    private DatabaseManager databaseManager;

    @DatabaseTable(tableName = "usersetting")
    private static class UserSetting {

        public static final String USER = "user";

        /**
         * Example: key "VOLUME" for a user with id "42" gives id "VOLUME::42". The key comes
         * first, then "::", then the user id.
         */
        @DatabaseField(columnName = "id", id = true)
        private String id;

        @DatabaseField(columnName = "key")
        private String key;

        @DatabaseField(columnName = "value")
        private String value;

        /**
         * Indexed so that one user's rows can be found by this column.
         */
        @DatabaseField(columnName = USER, index = true)
        private String userId;

        /**
         * ORMLite needs a no-argument constructor to build rows it reads from the database.
         */
        UserSetting() {
        }

        public UserSetting(User user, String key, String value) {
            this.id = UserSetting.generateId(user, key);
            this.key = key;
            this.value = value;
            this.userId = user.getId();
        }

        private static String generateId(User user, String key) {
            return String.format("%s::%s", key, user.getId());
        }

    }

    public UserSettings(User user) {
        this.user = user;
        // Must run before get or set, because both call databaseManager.
        init();
    }

    public <T> T get(Key key, Class<T> clazz, T defaultValue) {
        try {
            // The key's name() goes into the id, so renaming a Key constant orphans the rows
            // stored under the old name.
            UserSetting userSetting = databaseManager.queryById(UserSetting.class, UserSetting.generateId(user, key.name()));

            if (userSetting != null) {
                String value = userSetting.value;

                if (value != null) {
                    return toValue(value, clazz);
                }
            }

            return defaultValue;
        } catch (ValueFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public <T> void set(Key key, T value) {
        databaseManager.createOrUpdate(new UserSetting(user, key.name(), toString(value)));
    }

    private void init() {
        databaseManager = DatabaseManager.getInstance();
    }

    private <T> String toString(T value) {
        if (value != null) {
            String result = value.toString();
            // An empty string is stored as null, so a later get for that key returns the default.
            return result.isEmpty() ? null : result;
        }

        return null;
    }

    @SuppressWarnings("JavaReflectionInvocation")
    private static <T> T toValue(String value, Class<T> clazz) throws ValueFormatException {
        if (clazz == String.class) {
            return (T) value;
        }

        try {
            // Example: Boolean.class with "true" calls Boolean.valueOf("true"). A class with no
            // public static valueOf(String) throws here, which becomes a ValueFormatException, and
            // get then returns its default.
            return (T) clazz.getMethod("valueOf", String.class).invoke(null, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ValueFormatException(value, clazz);
        }
    }

}
