package be.jalrato.daisyonlineandroid.framework.ui.util;

import android.content.res.Resources;

public class DisplayUtil {

    /**
     * Converts density-independent pixels to pixels with the screen density, rounded to the
     * nearest pixel.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
