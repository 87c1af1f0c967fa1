/*
 * Plugs into Retry to recover from InvalidAccessTokenException. accept picks out that error, and
 * publisher requests new tokens for the held session through ServiceManager, stores them with
 * setTokens and exposes the result as a Flowable.
 */
package be.jalrato.daisyonlineandroid.app.core.service.authentication.recovery;

import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.rx.Retry;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.InvalidAccessTokenException;

import org.reactivestreams.Publisher;

public class InvalidAccessTokenRecovery extends Retry.Recovery {

    private OpenIDConnectSession session;

    /**
     * Defaults the retry count to 1.
     */
    public InvalidAccessTokenRecovery(OpenIDConnectSession session) {
        this(1, session);
    }

    public InvalidAccessTokenRecovery(int retries, OpenIDConnectSession session) {
        super(retries);
        this.session = session;
    }

    @Override
    protected boolean accept(Throwable t) {
        return t instanceof InvalidAccessTokenException;
    }

    @Override
    protected Publisher<?> publisher() {
        // setTokens runs in doOnSuccess, so the session already holds the new tokens when the
        // Flowable emits. A failed token request emits an error instead and skips setTokens.
        return ServiceManager.getInstance().requestTokens(session)
                .doOnSuccess(session::setTokens)
                .toFlowable();
    }
}
