/*
 * Recovers from a server fault reporting no active session by fetching a fresh session cookie and
 * storing it on the given session. accept selects only SoapFaultException instances whose fault
 * contains noActiveSessionFault, and publisher hands the cookie request to the Retry.Recovery base
 * as a Flowable, with maxRetries defaulting to 1.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.recovery;

import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.rx.Retry;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.exception.SoapFaultException;

import io.reactivex.Maybe;

import org.reactivestreams.Publisher;

public class NoActiveSessionRecovery extends Retry.Recovery {

    private static String TAG = "NoActiveSessionRecovery";

    private Session session;

    public NoActiveSessionRecovery(Session session) {
        this(1, session);
    }

    public NoActiveSessionRecovery(int maxRetries, Session session) {
        super(maxRetries);
        this.session = session;
    }

    @Override
    protected boolean accept(Throwable throwable) {

        if (throwable instanceof SoapFaultException) {
            SoapFaultException soapFaultException = (SoapFaultException) throwable;
            return soapFaultException.contains("noActiveSessionFault");
        }


        return false;
    }

    @Override
    protected Publisher<?> publisher() {
        // The cookie is written with setCookie only when the request emits. An empty Maybe becomes
        // a Flowable that completes with no item and leaves the session untouched.
        return requestCookie(session)
                .doOnSuccess(session::setCookie).toFlowable();
    }

    /**
     * Chooses the cookie request by session type. Basic sessions send the server URL, username and
     * password, OpenID Connect sessions pass the whole session, and any other type gets an empty
     * Maybe.
     */
    private Maybe<String> requestCookie(Session session) {
        final Maybe<String> result;

        if (session instanceof BasicSession) {

            BasicSession basicSession = (BasicSession) session;

            result = ServiceManager.getInstance().requestCookie(
                    basicSession.getServerUrl(),
                    basicSession.getUsername(),
                    basicSession.getPassword()
            );
        } else if (session instanceof OpenIDConnectSession) {
            result = ServiceManager.getInstance().requestCookie((
                    (OpenIDConnectSession) session
            ));
        } else {
            result = Maybe.empty();
        }

        return result;
    }
}
