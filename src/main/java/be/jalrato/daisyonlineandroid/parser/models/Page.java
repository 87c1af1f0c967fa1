package be.jalrato.daisyonlineandroid.parser.models;

import be.jalrato.daisyonlineandroid.parser.util.TextUtil;

/**
 * Is a Navigable entry point and has an ID, Navigation.PAGE as navigation element of course
 * and is also directly a page.
 */
public class Page extends NavigableEntry {
    String id;

    /**
     * The page index is set before the play order. A playOrder that fails to parse is ignored and
     * stays 0.
     */
    public Page(final String id, final String playOrder, final int page) {
        this.setPage(page);
        this.id = id;

        if (!TextUtil.isEmpty(playOrder))
            try {
                this.setPlayOrder(Integer.parseInt(playOrder));
            } catch (final NumberFormatException ignored) {

            }
    }
}
