/*
 * Keeps one connectivity helper for the whole process. initialize has to run first: it fetches the
 * ConnectivityManager and registers NetworkChangeReceiver for connectivity broadcasts on the
 * application context. online and usingCellularData read the active network again on every call
 * instead of caching it. Observers live in a lock-guarded list, and notifyObservers works out one
 * state and delivers it to a snapshot of that list.
 */
package be.jalrato.daisyonlineandroid.framework.core.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that answers whether the device is online and tells its observers when
 * the connectivity changes (through NetworkChangeReceiver, registered at run time).
 */
public class NetworkManager
{
    public enum State
    {
        CONNECTED,
        DISCONNECTED
    }

    public interface Observer
    {
        void onNetworkStateChange(State state);
    }

    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking.
     */
    private static NetworkManager ourInstance = new NetworkManager();

    private final List<Observer> observers = new ArrayList<>();
    /**
     * This stays null until initialize runs. Until then activeNetworkInfo returns null, so online
     * and usingCellularData both report false.
     */
    private ConnectivityManager connectivityManager;

    public static NetworkManager getInstance()
    {
        return ourInstance;
    }

    private NetworkManager()
    {
    }

    public void initialize(Context context)
    {
        // Using the application context means neither the service nor the registered receiver
        // holds on to the Activity or Service that called initialize.
        Context appContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A system broadcast, so it still arrives with the receiver not exported.
        ContextCompat.registerReceiver(appContext, new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public boolean online()
    {
        NetworkInfo info = activeNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean usingCellularData()
    {
        NetworkInfo info = activeNetworkInfo();
        // This is true only when the active network is both connected and of type TYPE_MOBILE. A
        // connected Wi-Fi network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public void register(Observer observer)
    {
        synchronized (observers) {
            // An observer registered twice is stored once, so it gets one callback for each
            // notification.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void unregister(Observer observer)
    {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public void notifyObservers()
    {
        // The state is computed once, before any callback runs, so every observer sees the same
        // value even if connectivity changes during delivery.
        State state = online() ? State.CONNECTED : State.DISCONNECTED;
        List<Observer> copy;
        synchronized (observers) {
            // Callbacks run on a copy and outside the lock. This lets an observer register or
            // unregister from inside its callback without a ConcurrentModificationException or a
            // deadlock.
            copy = new ArrayList<>(observers);
        }
        for (Observer observer : copy) {
            observer.onNetworkStateChange(state);
        }
    }

    private NetworkInfo activeNetworkInfo()
    {
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }
}
