package be.jalrato.daisyonlineandroid.app.core.model.session.base;

import android.util.Log;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;

import java.util.Objects;

/**
 * Base session bound to one user. Equality depends on the concrete class and the user only.
 */
public abstract class Session<T extends User> {
    private static final String TAG = "Session";
    private final T user;
    /**
     * Null until setCookie is called. Once set, it can never go back to null.
     */
    private String cookie;

    /**
     * Creates a new session with the user that this session belongs to.
     *
     * @param user User that this session belongs to
     */
    public Session(final T user) {
        this.user = user;
    }

    /**
     * @return User of the session
     */
    public T getUser() {
        return user;
    }

    /**
     * @return Server that the session belongs to
     */
    public Server getServer() {
        // Throws NullPointerException if the session was built with a null user.
        return user.getServer();
    }

    /**
     * @return Server url
     */
    public String getServerUrl() {
        return getServer().getUrl();
    }

    /**
     * @return Cookie associated to this Session instance
     */
    public String getCookie() {
        return cookie;
    }

    /**
     * @param cookie Cookie to associate with the session
     * @throws NullPointerException When <code>cookie</code> is null
     */
    public void setCookie(final String cookie) {
        // Null is refused. Only a fixed text is logged, never the cookie value.
        this.cookie = Objects.requireNonNull(cookie);
        Log.d(TAG, "[Log] setCookie");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Session<?> session = (Session<?>) o;
        return Objects.equals(user, session.user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(user);
    }
}
