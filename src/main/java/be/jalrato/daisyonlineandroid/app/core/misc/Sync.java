/*
 * Process-wide counter that runs a callback once a set number of asynchronous steps report done.
 * set arms a target and an action, each increment counts one step, and reaching the target runs
 * the action and disarms the counter.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import android.util.Log;

import be.jalrato.daisyonlineandroid.framework.core.general.Action;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Klasse voor controle/synchronisatie van enkele asynchrone acties
 *
 */
public class Sync {
    private static final Sync ourInstance = new Sync();

    private static final String TAG = Sync.class.getName();

    private final AtomicInteger ctr;
    private int target;
    private Action action ;

    public static Sync getInstance() {
        return ourInstance;
    }

    private Sync() {
        ctr = new AtomicInteger();
    }

    public void set(int target, Action action){
        this.target = target;
        this.action = action;
        this.ctr.set(0);
    }

    public void reset(){
        this.target = 0;
        this.action = null;
        this.ctr.set(0);
    }

    public void increment(){
        int n = ctr.incrementAndGet();
        Log.d(TAG, "[Log] " + n + "/" + target);
        // An equality check means increments past the target never fire. With target 0, as after
        // reset, nothing fires at all. The action runs before reset, so a set call made inside the
        // action is wiped by the reset that follows.
        if(n == target){
            if(action != null) action.perform();
            reset();
        }
    }
}
