/*
 * Base service that counts onBind and onRebind calls against onUnbind calls, so that allowDestroy
 * reports when the count is back to zero. Its binder returns the service itself.
 */
package be.jalrato.daisyonlineandroid.framework.core.service;

import android.content.Intent;
import android.os.IBinder;

public abstract class Service extends android.app.Service
{
    private final Binder binder = new Binder();
    private int connectedClients;

    @Override
    public IBinder onBind(Intent intent)
    {
        connectedClients++;
        return binder;
    }

    @Override
    public void onRebind(Intent intent)
    {
        connectedClients++;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        connectedClients--;
        // Returning true makes later binds arrive through onRebind, which increments the count
        // again.
        return true;
    }

    public boolean allowDestroy()
    {
        // Zero also holds before any bind, so a service that is only started may be destroyed.
        return connectedClients == 0;
    }

    public class Binder extends android.os.Binder
    {
        public Service getService() { return Service.this; }
    }
}
