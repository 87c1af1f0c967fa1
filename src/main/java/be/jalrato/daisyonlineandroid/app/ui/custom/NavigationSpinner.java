/*
 * Spinner over Navigation values that turns each value into a localized label through
 * RESOURCE_MAP. From SilentSpinner it inherits the suppression of selection announcements to
 * accessibility services. Its constructors only forward to the matching SilentSpinner ones.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class NavigationSpinner extends SilentSpinner<Navigation> {

    /**
     * Maps each listed Navigation value to the string resource for its label; the static block
     * below fills it once when the class loads.
     */
    public static final Map<Navigation, Integer> RESOURCE_MAP = new HashMap<>();

    static {
        RESOURCE_MAP.put(Navigation.LEVEL_1, R.string.navigation_level_1);
        RESOURCE_MAP.put(Navigation.LEVEL_2, R.string.navigation_level_2);
        RESOURCE_MAP.put(Navigation.LEVEL_3, R.string.navigation_level_3);
        RESOURCE_MAP.put(Navigation.LEVEL_4, R.string.navigation_level_4);
        RESOURCE_MAP.put(Navigation.LEVEL_5, R.string.navigation_level_5);
        RESOURCE_MAP.put(Navigation.LEVEL_6, R.string.navigation_level_6);
        RESOURCE_MAP.put(Navigation.ANY, R.string.navigation_any);
        RESOURCE_MAP.put(Navigation.SENTENCE, R.string.navigation_sentence);
        RESOURCE_MAP.put(Navigation.PAGE, R.string.navigation_page);
        RESOURCE_MAP.put(Navigation.SKIP_15_SECONDS, R.string.navigation_15_seconds);
        RESOURCE_MAP.put(Navigation.SKIP_30_SECONDS, R.string.navigation_30_seconds);
        RESOURCE_MAP.put(Navigation.SKIP_2_MINUTES, R.string.navigation_2_minutes);
    }

    public NavigationSpinner(Context context) {
        super(context);
    }

    public NavigationSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Callable only on API 21 and above, because the SilentSpinner constructor it forwards to
     * carries the same requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NavigationSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public NavigationSpinner(Context context, int mode) {
        super(context, mode);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NavigationSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, mode, popupTheme);
    }

    /**
     * Looks up the label id and resolves it in the view's context. A value missing from
     * RESOURCE_MAP gives null, which fails when unboxed to an int, so every value shown must be
     * one of the mapped constants.
     */
    @Override
    protected String format(Navigation code) {
        return getContext().getString(RESOURCE_MAP.get(code));
    }

}
