/*
 * Turns player errors into one of two outcomes for a listener: a fatal error with a string
 * resource id, or a session-timeout attempt. For a timeout attempt, the asynchronous result
 * decides whether a fatal error still follows. The subscriptions for those attempts are held in a
 * composite disposable, so disposing the handler drops any pending timeout result and stops a late
 * callback from reaching the listener.
 */
package be.jalrato.daisyonlineandroid.app.core.player.error;

import androidx.annotation.StringRes;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DaisyPlayerErrorHandler implements Disposable {

    private final DaisyPlayerErrorHandlerListener listener;

    /**
     * Holds the subscriptions to onSessionTimeout, and only dispose releases them.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public DaisyPlayerErrorHandler(DaisyPlayerErrorHandlerListener listener) {
        this.listener = listener;
    }

    /**
     * This overload reports every error as a general fatal error without inspecting it; which
     * overload runs depends on the static type at the call site.
     */
    public void handleError(PlaybackException error) {
        // TODO Handle this error
        listener.onFatalError(R.string.error_general);
    }

    public void handleError(ExoPlaybackException error) {
        // TODO Improve this error handling. For instance, don't call onFatalError directly but create custom exception?
        switch (error.type) {
            // When type is TYPE_SOURCE, check for http error. If that is 401, 403 or 410, call onSessionTimeout.
            // If that returns false or fails, call onFatalError
            case ExoPlaybackException.TYPE_SOURCE:
                // The session-timeout path is tried only when the app config enables it; otherwise
                // a source error falls through to the no-internet message.
                if (Application.getInstance().getConfig().supportsRetryOn403()) {
                    if (error.getSourceException() instanceof HttpDataSource.InvalidResponseCodeException) {
                        int statusCode = ((HttpDataSource.InvalidResponseCodeException) error.getSourceException()).responseCode;
                        // For example, a 403 response with retry enabled goes to onSessionTimeout
                        // and returns early, while a 404 or 500 falls through to the no-internet
                        // fatal error.
                        if (statusCode == 401 || statusCode == 403 || statusCode == 410) {
                            // onErrorReturn turns a failing Single into false, so a false result
                            // and a failure both end in the same no-internet fatal error.
                            compositeDisposable.add(listener
                                    .onSessionTimeout()
                                    .onErrorReturn(throwable -> false)
                                    .subscribe(isSessionTimeoutHandled -> {
                                        if (!isSessionTimeoutHandled) {
                                            listener.onFatalError(R.string.error_no_internet);
                                        }
                                    }, throwable -> listener.onFatalError(R.string.error_no_internet)));
                            // Returning here stops the fall-through fatal error from firing before
                            // the asynchronous result is known.
                            return;
                        }
                    }
                }
                listener.onFatalError(R.string.error_no_internet);
                break;
            // Error types other than the four named cases make no listener call.
            case ExoPlaybackException.TYPE_RENDERER:
            case ExoPlaybackException.TYPE_REMOTE:
            case ExoPlaybackException.TYPE_UNEXPECTED:
                listener.onFatalError(R.string.error_general);
                break;
        }
    }

    @Override
    public void dispose() {
        compositeDisposable.dispose();
    }

    @Override
    public boolean isDisposed() {
        return compositeDisposable.isDisposed();
    }

    // ------------------------------------------------------------------------------
    //  DaisyPlayerErrorHandlerListener interface
    // ------------------------------------------------------------------------------

    public interface DaisyPlayerErrorHandlerListener {
        void onFatalError(@StringRes int stringResId);

        Single<Boolean> onSessionTimeout();
    }
}
