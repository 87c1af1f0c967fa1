/*
 * Maps a password-based user to the shared "user" table. The username is both the identity source
 * and the display name. The password field holds only the Cryptography.safeEncrypt result, and
 * getPassword returns it through safeDecrypt.
 */
package be.jalrato.daisyonlineandroid.app.core.model.user;

import be.jalrato.daisyonlineandroid.app.core.misc.Cryptography;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
public class BasicUser extends User {

    public static final String PASSWORD = "password";

    @SuppressWarnings("unused")
    BasicUser() {
        super();
    }

    /**
     * Passes username twice: once as the oid the base class combines with the server URL into the
     * id, and once as the stored username.
     */
    public BasicUser(Server server, String username) {
        super(server, username, username);
    }

    @DatabaseField(columnName = PASSWORD, index = true)
    private String password;

    public String getPassword() {
        return Cryptography.safeDecrypt(password);
    }

    public void setPassword(String password) {
        this.password = Cryptography.safeEncrypt(password);
    }
}
