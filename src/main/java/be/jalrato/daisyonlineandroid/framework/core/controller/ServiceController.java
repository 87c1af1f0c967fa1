/*
 * Starts a plain service when the controller is created, binds to it between the start and stop
 * lifecycle events, and stops it on destroy. The connected instance is exposed in the protected
 * service field, which is null before the first connection and after a disconnect. Subclasses
 * supply the service class and may react to connections through onConnectionEstablished.
 */
package be.jalrato.daisyonlineandroid.framework.core.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import be.jalrato.daisyonlineandroid.framework.core.service.Service;

public abstract class ServiceController<S extends Service> extends BaseController implements ServiceConnection
{
    private Intent intent;
    private Context context;

    protected S service;



    public ServiceController(Context context)
    {
        this.context = context;
        init();
    }

    private void init()
    {
        this.intent = new Intent(
                this.context,
                getService()
        );

        // Started explicitly so the service keeps running when it is unbound at stop; only destroy
        // stops it.
        context.startService(intent);
    }

    protected void onConnectionEstablished(S service)
    {
        // Do nothing
    }

    protected abstract Class<S> getService();



    /* protected */

    @Override
    protected void start()
    {
        super.start();
        // BIND_AUTO_CREATE creates the service if it is not running when binding.
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void stop()
    {
        super.stop();
        context.unbindService(this);
    }

    @Override
    protected void destroy()
    {
        super.destroy();
        context.stopService(intent);
    }



    /* public */

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder serviceBinder)
    {
        // Unchecked cast that assumes the binder is a Service.Binder wrapping an S.
        S service = (S) ((Service.Binder) serviceBinder).getService();
        this.service = service;

        onConnectionEstablished(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        this.service = null;
    }
}
