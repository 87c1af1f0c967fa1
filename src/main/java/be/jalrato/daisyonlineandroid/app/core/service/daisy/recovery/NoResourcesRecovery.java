/*
 * Handles faults about content that is unavailable or not issued by asking the service to issue
 * the given content. accept matches a SoapFaultException containing no resources, invalidParameter
 * or not issued. publisher sends requestIssueContent for the stored session and content id and
 * logs the result, with maxRetries defaulting to 1.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.recovery;

import android.util.Log;

import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.rx.Retry;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.exception.SoapFaultException;

import org.reactivestreams.Publisher;

public class NoResourcesRecovery extends Retry.Recovery {

    private static String TAG = "NoResourcesRecovery";

    private Session session;

    private String contentId;

    public NoResourcesRecovery(Session session, String contentId) {
        this(1, session, contentId);
    }

    public NoResourcesRecovery(int maxRetries, Session session, String contentId) {
        super(maxRetries);
        this.session = session;
        this.contentId = contentId;
    }

    @Override
    protected boolean accept(Throwable throwable) {

        if (throwable instanceof SoapFaultException) {
            SoapFaultException soapFaultException = (SoapFaultException) throwable;

            // Any one of the three markers is enough, and throwables of other types are never
            // accepted.
            return soapFaultException.contains("no resources") ||
                    soapFaultException.contains("invalidParameter") ||
                    soapFaultException.contains("not issued");
        }

        return false;
    }

    @Override
    protected Publisher<?> publisher() {
        // The response is only logged, not checked, so an isIssued of false still emits and
        // completes like a success.
        return ServiceManager.getInstance().requestIssueContent(session, contentId)
                .doOnSuccess(response-> Log.d(TAG , "[Log] issueContent result: " + response.isIssued())).toFlowable();
    }
}
