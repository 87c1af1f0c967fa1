/*
 * Eager singleton whose methods have no effect: initialize, setAllowAnalytics and log ignore their
 * arguments, and shouldAskAnalyticsPermission always returns false. Every call made from App is
 * therefore a no-op.
 */
package be.jalrato.daisyonlineandroid.app.core.analytics;

import android.content.Context;

public class AnalyticsManager {

    private final static AnalyticsManager instance = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void setAllowAnalytics(boolean allow){
    }

    public void initialize(Context context) {
    }

    public boolean shouldAskAnalyticsPermission(String... tags) {
        return false;
    }

    public void log(String key, String value, String... tags){
    }
}
