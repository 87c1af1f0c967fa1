/*
 * Bookshelf layouts, each holding an icon and a description string. GRID carries the list icon and
 * label and LIST the grid ones, so each shows the layout that rotate() leads to.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import be.jalrato.daisyonlineandroid.R;

public enum Layout {

    GRID(R.drawable.ic_list, R.string.bookshelf_layout_list),
    LIST(R.drawable.ic_grid, R.string.bookshelf_layout_grid);

    public final int icon;
    public final int description;

    Layout(@DrawableRes int icon, @StringRes int description) {
        this.icon = icon;
        this.description = description;
    }

    /**
     * Steps to the next constant by ordinal and wraps: GRID (0) gives LIST, LIST (1) gives (1+1)%2
     * = 0, GRID.
     */
    public Layout rotate() {
        return values()[(ordinal() + 1) % values().length];
    }
}
