package be.jalrato.daisyonlineandroid.parser.models;

import be.jalrato.daisyonlineandroid.parser.interfaces.INavigableEntryPoint;

/**
 * This is the base class for the other ones and has a set of common variables
 */
public class NavigableEntry implements INavigableEntryPoint {
    /**
     * Unset ints default to 0 and unset strings to null until their setters run.
     */
    private String clazz;
    private int playOrder;
    private String smilReference;
    private String title;
    private int page;

    @Override
    public String getClazz() {
        return this.clazz;
    }

    @Override
    public void setClazz(final String clazz) {
        this.clazz = clazz;
    }

    @Override
    public void setPlayOrder(final int playOrder) {
        this.playOrder = playOrder;
    }

    /**
     * Get the local play order.
     * @return The index
     */
    @Override
    public int getPlayOrder() {
        return this.playOrder;
    }

    @Override
    public String getSmilReference() {
        return this.smilReference;
    }

    @Override
    public void setSmilReference(final String reference) {
        this.smilReference = reference;
    }

    @Override
    public String getTitle() {
        // Never returns null, so callers can use the result without a check.
        return this.title != null ? this.title : "";
    }

    @Override
    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public void setPage(final int pageIndex) {
        this.page = pageIndex;
    }

    /**
     * Get the page index.
     *
     * @return The page index
     */
    public int getPage() {
        return this.page;
    }

    /**
     * Drops the fragment, e.g. "ch1.smil#par_3" gives "ch1.smil". A reference without '#' comes
     * back whole, and a null one gives "".
     */
    public String getSmilFile() {
        if (this.smilReference == null) {
            return "";
        }

        return smilReference.split("#")[0];
    }
}
