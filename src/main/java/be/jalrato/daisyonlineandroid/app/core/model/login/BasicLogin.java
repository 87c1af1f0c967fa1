/*
 * Signs in with a username and password against a given server. It asks ServiceManager for a login
 * Maybe that yields a cookie string and relays every signal of that Maybe to the shared handling
 * in Login. On success, Login calls createUser, persistUser and createSession in that order. The
 * user is therefore stored before the session carrying the cookie is handed to the caller.
 */
package be.jalrato.daisyonlineandroid.app.core.model.login;

import be.jalrato.daisyonlineandroid.app.core.model.login.base.Login;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;

import java.sql.SQLException;

public class BasicLogin extends Login<BasicUser, BasicSession> {

    private final Server server;
    private final String username;
    private final String password;
    /**
     * When true, the password is copied onto the stored user; when false, only the server and
     * username are kept, though the session still gets the password.
     */
    private final boolean remember;

    public BasicLogin(Server server, String username, String password, boolean remember) {
        this.server = server;
        this.username = username;
        this.password = password;
        this.remember = remember;
    }

    @Override
    protected void executeInternal(ServiceManager serviceManager) {
        serviceManager.requestBasicLogin(this.server, this.username, this.password)
                .subscribe(new MaybeObserver<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription to cd lets Login dispose of it once a result
                        // arrives or the login is cancelled; passing it on to onSubscribe also
                        // binds it to this observer's own disposed state.
                        BasicLogin.this.cd.add(d);
                        BasicLogin.this.onSubscribe(d);
                    }

                    @Override
                    public void onSuccess(String s) {
                        BasicLogin.this.onSuccess(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        BasicLogin.this.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        BasicLogin.this.onComplete();
                    }
                });
    }

    @Override
    protected BasicUser createUser() {
        BasicUser user = new BasicUser(
                this.server, this.username
        );
        if (this.remember) {
            user.setPassword(this.password);
        }
        return user;
    }

    @Override
    protected void persistUser(DatabaseManager databaseManager, BasicUser user) throws SQLException {
        databaseManager.createOrUpdateWithException(user);
    }

    @Override
    protected BasicSession createSession(BasicUser user) {
        return new BasicSession(
                user,
                this.password
        );
    }
}
