package be.jalrato.daisyonlineandroid.framework.ui.util;

import android.view.View;
import android.view.ViewTreeObserver;

import be.jalrato.daisyonlineandroid.framework.core.general.Action;

public class ViewUtil {

    /**
     * Runs the action once, on the first layout pass of the view that follows this call, when the
     * view has its size.
     */
    public static void awaitLayout(final View view, final Action action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.perform();
            }
        });
    }
}
