/*
 * Forwards every broadcast it receives, whatever the intent, to the observers of the
 * NetworkManager singleton.
 */
package be.jalrato.daisyonlineandroid.framework.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        NetworkManager.getInstance().notifyObservers();
    }
}
