/*
 * Describes a content server as one record that ORMLite stores in the "server" table and Gson
 * fills from JSON. Type, sort and input settings are kept as strings with defaults and turned into
 * enums only when read. Supported features live in one int bitmask that supports tests. Resources
 * keeps resource names and resolves them through a Context, Auth builds endpoint URLs from a base
 * url, and equality rests on the id alone.
 */
package be.jalrato.daisyonlineandroid.app.core.model.server;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.parser.FeatureParser;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

@DatabaseTable(tableName = "server")
public class Server {

    //Server Types
    public static final String BOOK = "BOOK";
    public static final String NEWSPAPER = "NEWSPAPER";
    public static final String NUMBER = "NUMBER";

    //Sort Types
    public static final String SORT_BY_LAST_USED = "SORT_BY_LAST_USED";
    public static final String SORT_BY_ADDED_DATE = "SORT_BY_ADDED_DATE";
    public static final String SORT_BY_TITLE = "SORT_BY_TITLE";

    //Column Names
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DEFAULT_SORT_TYPE = "default_sort_type";
    public static final String COLUMN_USERNAME_INPUT_TYPE = "username_input_type";
    public static final String COLUMN_PASSWORD_INPUT_TYPE = "password_input_type";

    //Input Types
    public static final String DEFAULT = "DEFAULT";

    @DatabaseField
    private String url;

    /**
     * Stored as one serialized blob rather than separate columns, which is why Resources and its
     * nested classes implement Serializable; in JSON it comes from the "resources" key.
     */
    @SerializedName("resources")
    @DatabaseField(columnName = "resources", dataType = DataType.SERIALIZABLE)
    public Resources R;

    /**
     * Primary key, and the only field that equals and hashCode compare.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField(columnName = COLUMN_TYPE)
    private String type = BOOK;

    @DatabaseField(columnName = COLUMN_DEFAULT_SORT_TYPE)
    private String defaultSortType = SORT_BY_LAST_USED;

    @DatabaseField(columnName = COLUMN_USERNAME_INPUT_TYPE)
    private String userNameInputType = DEFAULT;

    @DatabaseField(columnName = COLUMN_PASSWORD_INPUT_TYPE)
    private String passwordInputType = DEFAULT;

    /**
     * Bit flags for supported features; FeatureParser turns the JSON form into this int.
     */
    @DatabaseField
    @JsonAdapter(FeatureParser.class)
    private int features;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Auth auth;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Auth extra_auth;

    public String getUrl() {
        return url;
    }

    public Auth getAuth() {
        return auth;
    }

    public Auth getExtraAuth() {
        return extra_auth;
    }

    /**
     * valueOf needs the exact constant name, so an unknown name throws IllegalArgumentException
     * and null throws NullPointerException; unlike the input types there is no empty check.
     */
    public be.jalrato.daisyonlineandroid.app.core.enums.SortType getDefaultSortType() {
        return be.jalrato.daisyonlineandroid.app.core.enums.SortType.valueOf(defaultSortType);
    }

    public be.jalrato.daisyonlineandroid.app.core.enums.InputType getUsernameInputType() {
        // TextUtils.isEmpty treats null and "" alike, so both give DEFAULT; any other name must
        // match an InputType constant exactly or valueOf throws.
        if (TextUtils.isEmpty(userNameInputType)) {
            return be.jalrato.daisyonlineandroid.app.core.enums.InputType.DEFAULT;
        } else {
            return be.jalrato.daisyonlineandroid.app.core.enums.InputType.valueOf(userNameInputType);
        }
    }

    public be.jalrato.daisyonlineandroid.app.core.enums.InputType getPasswordInputType() {
        if (TextUtils.isEmpty(passwordInputType)) {
            return be.jalrato.daisyonlineandroid.app.core.enums.InputType.DEFAULT;
        } else {
            return be.jalrato.daisyonlineandroid.app.core.enums.InputType.valueOf(passwordInputType);
        }
    }

    /**
     * Case-sensitive match against the stored type, e.g. a NEWSPAPER server answers false to
     * is(BOOK).
     */
    public boolean is(@Type final String type) {
        return this.type.equals(type);
    }

    /**
     * Every bit of the flag must be set: with features 0b0110, flag 0b0100 masks to 0b0100 and
     * gives true, while flag 0b1000 masks to 0 and gives false.
     */
    public boolean supports(Feature feature) {
        return (features & feature.flag) == (feature.flag);
    }

    /**
     * Resource id looked up by name at runtime, or 0 when the app has no string with that name.
     */
    public int getName(Context context) {
        return R.string.getName(context);
    }

    public int getLogo(Context context) {
        return R.drawable.getLogo(context);
    }

    /**
     * Two servers with the same id are equal even if every other field differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Server server = (Server) o;
        return Objects.equals(id, server.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Client settings whose getters derive the token and key endpoints from url by appending or
     * replacing path parts.
     */
    public static class Auth implements Serializable {

        private String url;
        @SerializedName("client_id")
        private String clientId;
        @SerializedName("client_secret")
        private String clientSecret;
        @SerializedName("redirect_uri")
        private String redirectUri;

        public String getUrl() {
            return url;
        }

        public String getTokenUrl() {
            return url + "/v2/token";
        }

        /**
         * String.replace swaps every "/auth", so a url ending in "/auth" ends in "/token/v2"
         * instead; a url without "/auth" comes back unchanged.
         */
        public String getExtraTokenUrl() {
            return url.replace("/auth", "/token/v2");
        }

        public String getKeysUrl() {
            return url + "/v2/keys";
        }

        public String getClientId() {
            return clientId;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public String getRedirectUri() {
            return redirectUri;
        }
    }

    /**
     * Holds resource names, not ids; ids are looked up only when a Context is supplied.
     */
    public static class Resources implements Serializable {

        public final Strings string;
        public final Drawables drawable;

        public Resources(Strings string, Drawables drawable) {
            this.string = string;
            this.drawable = drawable;
        }

        public static class Strings implements Serializable {

            private final String name;
            private final String short_description;
            private final String long_description;
            private final String register_url;

            public Strings(String name, String short_description, String long_description, String register_url) {
                this.name = name;
                this.short_description = short_description;
                this.long_description = long_description;
                this.register_url = register_url;
            }

            /**
             * getIdentifier searches the app's package for a string resource of this name and
             * returns 0 if none exists; the other getters repeat this with their own field.
             */
            public int getName(Context context) {
                return context.getResources()
                        .getIdentifier(name, "string", context
                                .getPackageName());
            }

            public int getShortDescription(Context context) {
                return context.getResources()
                        .getIdentifier(short_description, "string", context
                                .getPackageName());
            }

            public int getLongDescription(Context context) {
                return context.getResources()
                        .getIdentifier(long_description, "string", context
                                .getPackageName());
            }

            public int getRegisterUrl(Context context) {
                return context.getResources()
                        .getIdentifier(register_url, "string", context
                                .getPackageName());
            }
        }

        public static class Drawables implements Serializable {

            private final String logo;

            public Drawables(String logo) {
                this.logo = logo;
            }

            /**
             * Same lookup as in Strings, but among drawable resources.
             */
            public int getLogo(Context context) {
                return context.getResources()
                        .getIdentifier(logo, "drawable", context
                                .getPackageName());
            }
        }
    }

    /**
     * SOURCE retention drops these annotations at compile time; Type marks the parameter of is.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface InputType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
