/*
 * Moves input and accessibility focus onto a view or off it after a short delay, on the Android
 * main thread. Each call returns the pending work's Disposable and can also register it in a
 * CompositeDisposable through DisposableUtil, so disposing either one before the delay ends
 * cancels the focus change.
 */
package be.jalrato.daisyonlineandroid.app.core.util;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class ViewUtils {
    public static Disposable focus(View view) {
        return focus(view, null);
    }

    public static Disposable focus(View view, CompositeDisposable compositeDisposable) {
        // Waits 32 ms and then switches to the main thread, since the view calls below must run
        // there.
        return DisposableUtil.addToComposite(Single.just(true)
                .delay(32, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()), compositeDisposable)
                .subscribe(b -> {
                            view.requestFocus();
                            // Moves accessibility focus as well as input focus, then sends a
                            // focused event for accessibility services.
                            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        },
                        e -> {
                        });
    }

    public static Disposable clearFocus(View view) {
        return clearFocus(view, null);
    }

    public static Disposable clearFocus(View view, CompositeDisposable compositeDisposable) {
        // Same pattern as focus with a 16 ms delay, undoing input and accessibility focus and
        // sending a cleared event.
        return DisposableUtil.addToComposite(Single.just(true)
                .delay(16, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()), compositeDisposable)
                .subscribe(b -> {
                            view.clearFocus();
                            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                        },
                        e -> {
                        });
    }
}
