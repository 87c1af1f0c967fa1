/*
 * Two tree row kinds, each with a fixed integer view-type code: branch 0, leaf 1.
 */
package be.jalrato.daisyonlineandroid.framework.ui.enums;

public enum TreeViewType {
    BRANCH(0),
    LEAF(1);

    private final int viewType;

    TreeViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getValue() {
        return viewType;
    }
}
