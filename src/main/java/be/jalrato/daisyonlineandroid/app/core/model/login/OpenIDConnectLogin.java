/*
 * Completes an OpenID Connect sign-in by exchanging an authorization code with the given server
 * through ServiceManager. The service returns a Maybe of the session cookie and, separately, hands
 * the received tokens back through setTokens. Signals are forwarded to Login, whose success path
 * builds a user from the server and those tokens, stores it and wraps it in a session.
 */
package be.jalrato.daisyonlineandroid.app.core.model.login;

import be.jalrato.daisyonlineandroid.app.core.model.login.base.Login;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.model.token.Tokens;
import be.jalrato.daisyonlineandroid.app.core.model.user.OpenIDConnectUser;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;

import java.sql.SQLException;

public class OpenIDConnectLogin extends Login<OpenIDConnectUser, OpenIDConnectSession> {

    private final Server server;
    private final String authorizationCode;

    /**
     * Not final because the setTokens callback fills it in during the request; createUser reads
     * it, so it is still null if that callback has not run before success is reported.
     */
    private Tokens tokens;

    public OpenIDConnectLogin(Server server, String authorizationCode) {
        this.server = server;
        this.authorizationCode = authorizationCode;
    }

    @Override
    protected void executeInternal(ServiceManager serviceManager) {
        serviceManager.requestOpenIDConnectLogin(this.server, this.authorizationCode, this::setTokens)
                .subscribe(new MaybeObserver<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        OpenIDConnectLogin.this.cd.add(d);
                        OpenIDConnectLogin.this.onSubscribe(d);
                    }

                    @Override
                    public void onSuccess(String s) {
                        OpenIDConnectLogin.this.onSuccess(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        OpenIDConnectLogin.this.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        OpenIDConnectLogin.this.onComplete();
                    }
                });
    }

    @Override
    protected OpenIDConnectUser createUser() {
        // Unlike the basic login, no password is involved: the tokens alone go onto the user, and
        // the session is built from the user only.
        return new OpenIDConnectUser(
                this.server, this.tokens
        );
    }

    @Override
    protected void persistUser(DatabaseManager databaseManager, OpenIDConnectUser user) throws SQLException {
        databaseManager.createOrUpdateWithException(user);
    }

    @Override
    protected OpenIDConnectSession createSession(OpenIDConnectUser user) {
        return new OpenIDConnectSession(
                user
        );
    }

    private void setTokens(Tokens tokens) {
        this.tokens = tokens;
    }
}
