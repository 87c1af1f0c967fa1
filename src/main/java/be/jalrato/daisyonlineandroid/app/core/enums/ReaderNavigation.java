/*
 * Units a reader can move by: heading, page or bookmark.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

public enum ReaderNavigation {
    HEADING,
    PAGE,
    BOOKMARK
}
