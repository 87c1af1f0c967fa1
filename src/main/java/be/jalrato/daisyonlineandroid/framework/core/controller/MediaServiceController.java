/*
 * Binds a controller to a foreground media service and publishes the bound instance to subscribers
 * through a replaying subject. Binding happens on resume or whenever someone subscribes to the
 * published service. Unbinding happens on pause, on disconnect or null binding, and on destroy.
 * Each unbind completes the current subject and replaces it, so existing subscribers finish and
 * new ones wait for the next connection. After destroy the subject and context are null, and the
 * published service becomes an error.
 */
package be.jalrato.daisyonlineandroid.framework.core.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.framework.core.service.MediaService;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public abstract class MediaServiceController<S extends MediaService> extends BaseController implements ServiceConnection
{
    /**
     * BehaviorSubject replays the latest connected service to subscribers that arrive later.
     */
    private BehaviorSubject<S> servicePublisher;

    private S service;
    private boolean bound;
    private Intent intent;

    protected Context context;



    public MediaServiceController(Context context)
    {
        servicePublisher = BehaviorSubject.create();

        this.context = context;
        init();
    }

    private void init()
    {
        // getService is abstract and is reached from the constructor, so subclass fields are not
        // yet initialised when it runs.
        this.intent = MediaService.getIntent(context, getService());
    }

    private void startService()
    {
        // Skips the start when the service reports itself running; otherwise the start is posted
        // to the main thread.
        if (MediaService.isRunning()) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(() ->
        {
            ContextCompat.startForegroundService(context, intent);
        });
    }

    private void bindService()
    {
        // A binding that is already made, connected or not, is not made a second time.
        if (!bound) {
            startService();
            // Flags of 0 do not auto-create the service, which is why startService runs first;
            // bound records whether the bind call succeeded, not whether a connection has arrived.
            bound = context.bindService(intent, this, 0);
        }
    }

    private void unBindService()
    {
        if (bound) {
            if (service != null) {
                // Lets the subclass and subscribers react while the service reference is still
                // set.
                onBeforeConnectionLost(service);
            }
            context.unbindService(this);
            bound = false;

            service = null;
        }
    }



    /* protected */

    @Override
    protected void resume()
    {
        super.resume();
        bindService();
    }

    @Override
    protected void pause()
    {
        super.pause();
        unBindService();
    }

    @Override
    protected void destroy()
    {
        super.destroy();
        unBindService();

        // Nulled only after unbinding, because unbinding still needs the context and the subject.
        servicePublisher = null;
        intent = null;
        context = null;
    }

    protected Observable<S> getPublishedService()
    {
        if (servicePublisher == null) {
            return Observable.error(new NullPointerException());
        }

        // Subscribing triggers a bind, so a consumer can obtain the service even after a pause has
        // unbound it.
        return servicePublisher
                .doOnSubscribe(disposable -> bindService());
    }

    protected void onBeforeConnectionLost(S service)
    {
        // Completing ends every current subscription, and the fresh subject collects subscribers
        // for the next connection.
        servicePublisher.onComplete();

        servicePublisher = BehaviorSubject.create();
    }

    protected void onConnectionEstablished(S service)
    {
        // Do nothing
    }

    protected abstract Class<S> getService();



    /* public */

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder serviceBinder)
    {
        // A connection that arrives after destroy is ignored.
        if (servicePublisher == null) {
            return;
        }

        // Unchecked cast that assumes the binder is a MediaService.Binder wrapping an S.
        S service = (S) ((MediaService.Binder) serviceBinder).getService();
        this.service = service;

        if (service != null) {
            onConnectionEstablished(service);
            servicePublisher.onNext(this.service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        unBindService();
    }

    @Override
    public void onNullBinding(ComponentName name)
    {
        unBindService();
    }



    /* private */

    private static class EmptyService extends MediaService
    {

    }
}
