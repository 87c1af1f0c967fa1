/*
 * Tracks RxJava subscriptions for a controller and releases them as the observed Android lifecycle
 * advances. The annotated lifecycle callbacks forward to overridable start, resume, pause, stop
 * and destroy hooks, so subclasses override those hooks instead of observing the lifecycle
 * themselves. Subscriptions live in three pools: a general composite and keyed single slots, which
 * are emptied on stop, and a bus composite that is kept until destroy. Subclasses that override
 * stop or destroy must call super, or these releases are skipped.
 */
package be.jalrato.daisyonlineandroid.framework.core.controller;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Responsibilities:
 * 1. Store subscriptions and dispose them as soon as the controller is destroyed, to prevent memory leaks
 * 2. Delegate the Android lifecycle to the appropriate lifecycle methods of our controller (start, resume, pause, stop, ...)
 */
public abstract class BaseController implements LifecycleObserver
{
    /**
     * Keyed slots that hold at most one subscription per key.
     */
    private final HashMap<Integer, Disposable> singleDisposables;
    private final CompositeDisposable compositeDisposable;
    /**
     * Kept across stop, so subscriptions added here outlive a stop/start cycle and are only
     * released by destroy.
     */
    private final CompositeDisposable rxBusDisposables;



    /* public */

    public BaseController()
    {
        this.singleDisposables = new HashMap<>();
        this.compositeDisposable = new CompositeDisposable();
        this.rxBusDisposables = new CompositeDisposable();
    }

    protected void destroy()
    {
        dispose();
        // Disposing, unlike the clear in dispose, leaves the composites rejecting and immediately
        // disposing anything added afterwards.
        compositeDisposable.dispose();
        rxBusDisposables.dispose();
    }

    protected void stop()
    {
        dispose();
    }

    protected void start()
    {
    }

    protected void resume()
    {
    }

    protected void pause()
    {
    }

    protected CompositeDisposable getCompositeDisposable()
    {
        return compositeDisposable;
    }

    protected void addRxBusDisposable(Disposable disposable)
    {
        if (disposable != null) {
            rxBusDisposables.add(disposable);
        }
    }

    protected void addSingleDisposable(int key, Disposable disposable)
    {
        // Keeps one live subscription per key: adding under key 1 twice disposes the first
        // subscription before the second is stored.
        disposeSingleDisposable(key);

        // A null disposable simply leaves the slot empty.
        if (disposable != null) {
            singleDisposables.put(key, disposable);
        }
    }

    protected void disposeSingleDisposable(int key)
    {
        if (singleDisposables.containsKey(key)) {
            Disposable disposable = singleDisposables.get(key);

            if (disposable != null) {
                disposable.dispose();
            }

            singleDisposables.remove(key);
        }
    }

    protected void addDisposable(Disposable disposable)
    {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    protected void dispose()
    {
        // Clear disposes the current members but keeps the composite usable, so new subscriptions
        // can be added after a restart.
        compositeDisposable.clear();

        for (Map.Entry<Integer, Disposable> entry : singleDisposables.entrySet()) {
            entry.getValue().dispose();
        }

        singleDisposables.clear();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart()
    {
        start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume()
    {
        resume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause()
    {
        pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop()
    {
        stop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy()
    {
        destroy();
    }
}
