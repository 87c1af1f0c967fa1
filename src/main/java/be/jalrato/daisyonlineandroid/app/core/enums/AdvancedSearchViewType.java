/*
 * Maps each advanced search row kind to a fixed integer view type, read back through getValue.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

public enum AdvancedSearchViewType {

    MULTIPLE_CHOICE_ITEM(0),
    CHOICE(1);

    private final int viewType;

    AdvancedSearchViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getValue() {
        return viewType;
    }
}
