package be.jalrato.daisyonlineandroid.app.core.model.session;

import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;

import java.util.Objects;

public class BasicSession extends Session<BasicUser> {

    private final String password;

    /**
     * Creates a new Session using the user and password.
     *
     * @param user    User of the session
     * @param password Password of the session
     */
    public BasicSession(final BasicUser user, final String password) {
        super(user);
        // A null password fails here with NullPointerException, not later at login.
        this.password = Objects.requireNonNull(password);
    }

    /**
     * The password is taken from the user. A null user, or a user with no password, throws
     * NullPointerException.
     */
    public BasicSession(final BasicUser user){
        this(user, user.getPassword());
    }

    public String getUsername() {
        return getUser().getUsername();
    }

    public String getPassword() {
        return password;
    }
}
