/*
 * Base flow shared by every login type: execute stores the callback and lets the subclass start
 * its request, whose outcome arrives through the Maybe signals handled here. A cookie leads to
 * createUser, persistUser and createSession, and the session gets the cookie before it reaches the
 * callback. An error, a database failure or an empty completion each end in onFail. Each handler
 * first checks isDisposed, so after cancel any later signal is dropped.
 */
package be.jalrato.daisyonlineandroid.app.core.model.login.base;

import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableMaybeObserver;

import java.sql.SQLException;

public abstract class Login<U extends User, S extends Session<U>> extends DisposableMaybeObserver<String> {

    protected final CompositeDisposable cd = new CompositeDisposable();
    private final ServiceManager serviceManager = ServiceManager.getInstance();
    private final DatabaseManager databaseManager = DatabaseManager.getInstance();
    private Callback callback;

    protected Login() {}

    /**
     * Once disposed, this does nothing but return this, so a cancelled login cannot be restarted;
     * the returned Disposable is the login itself.
     */
    public Disposable execute(Callback callback) {
        if (!this.isDisposed()) {
            this.callback = callback;
            this.executeInternal(this.serviceManager);
        }
        return this;
    }

    protected abstract void executeInternal(ServiceManager serviceManager);

    public void cancel() {
        this.dispose();
        this.cd.dispose();
        this.callback = null;
    }

    @Override
    public void onSuccess(String cookie) {
        if (!this.isDisposed()) {
            // The upstream subscription is released here, so it is dropped whether the steps below
            // succeed or fail.
            this.cd.dispose();

            U user = this.createUser();
            try {
                this.persistUser(this.databaseManager, user);
            } catch (SQLException e) {
                // A failed save is reported through onError, which still sees this observer as
                // live and so calls onFail.
                this.onError(e);
                return;
            }

            S session = this.createSession(user);
            session.setCookie(cookie);
            if (this.callback != null) {
                this.callback.onSuccess(session);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (!this.isDisposed()) {
            this.cd.dispose();
            if (this.callback != null) {
                this.callback.onFail(e);
            }
        }
    }

    @Override
    public void onComplete() {
        if (!this.isDisposed()) {
            this.cd.dispose();
            if (this.callback != null) {
                // Completing without a cookie counts as a failed login and is reported with a null
                // throwable.
                this.callback.onFail(null);
            }
        }
    }

    protected abstract U createUser();

    protected abstract void persistUser(DatabaseManager databaseManager, U user) throws SQLException;

    protected abstract S createSession(U user);

    public interface Callback {
        void onRequested(Disposable disposable);
        void onSuccess(Session session);
        void onFail(Throwable throwable);
    }
}
