/*
 * Immutable tab descriptor: an enum key, a title string resource and an icon drawable resource.
 */
package be.jalrato.daisyonlineandroid.app.ui.tab;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class Tab<T extends Enum<T>> {
    public final T type;
    public final int titleRes;
    public final int iconRes;

    public Tab(T type, @StringRes int titleRes, @DrawableRes int iconRes) {
        this.type = type;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    /**
     * Uses 0 as the icon, which is never a valid resource id.
     */
    public Tab(T type, @StringRes int titleRes) {
        this(type, titleRes, 0);
    }
}
