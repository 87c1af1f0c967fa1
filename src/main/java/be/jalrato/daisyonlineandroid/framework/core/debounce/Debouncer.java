/*
 * Rate-limits actions: isReady returns true at most once per debounceTime milliseconds (250 by
 * default), and it restarts the window only when it does.
 */
package be.jalrato.daisyonlineandroid.framework.core.debounce;

public class Debouncer {
    private final long debounceTime;
    private long lastTime = 0;

    public Debouncer(long debounceTime){
        this.debounceTime = debounceTime;
    }

    public Debouncer(){
        this(250);
    }

    public boolean isReady(){
        boolean ready = System.currentTimeMillis() - lastTime >= debounceTime;
        if (ready){
            lastTime = System.currentTimeMillis();
        }
        return ready;
    }
}
