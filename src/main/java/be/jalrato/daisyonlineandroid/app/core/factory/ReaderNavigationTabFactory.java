/*
 * Creates a new heading, page or bookmark fragment from the toc package on each call, chosen by
 * the tab's ReaderNavigation type.
 */
package be.jalrato.daisyonlineandroid.app.core.factory;

import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.ui.fragment.toc.BookmarkFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.toc.HeadingFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.toc.PageFragment;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.app.ui.tab.TabFactory;

/**
 * Table of contents tabs of the DAISY reader.
 */
public class ReaderNavigationTabFactory extends TabFactory<ReaderNavigation> {

    @Override
    public FragmentTab<ReaderNavigation, ?> create(Tab<ReaderNavigation> tab) {
        // TelnetroNavigationTabFactory switches on the same type but takes same-named fragments
        // from another package, so the imports decide which fragments appear.
        switch (tab.type) {
            case HEADING:
                return new HeadingFragment();
            case PAGE:
                return new PageFragment();
            case BOOKMARK:
                return new BookmarkFragment();
            default:
                // Any other ReaderNavigation value throws IllegalArgumentException.
                throw new IllegalArgumentException("Unknown tab " + tab.type);
        }
    }
}
