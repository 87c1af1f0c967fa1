/*
 * Bookshelf sort orders by last used, date added, title or author, each with a string resource id
 * for its label.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

public enum SortType {

    SORT_BY_LAST_USED(R.string.settings_sort_bookshelf_by_last_used),
    SORT_BY_ADDED_DATE(R.string.settings_sort_bookshelf_by_date_added),
    SORT_BY_TITLE(R.string.settings_sort_bookshelf_by_title),
    SORT_BY_AUTHOR(R.string.settings_sort_bookshelf_by_author);

    private final int labelRes;

    SortType(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Returns a resource id; resolve it through a Context to get text.
     */
    public int getLabel() {
        return labelRes;
    }
}
