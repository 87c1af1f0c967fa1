/*
 * Mutable base for headings, pages and blocks: it holds a class string, an integer play order, a
 * SMIL reference and a title behind the INavigableEntryPoint accessors. Parsers fill an entry step
 * by step, setting its reference and appending title text as SAX events arrive.
 */
package be.jalrato.daisyonlineandroid.daisy.models;

import be.jalrato.daisyonlineandroid.daisy.models.interfaces.INavigableEntryPoint;

public class NavigableEntry implements INavigableEntryPoint {

    private String clazz;
    private int playOrder;
    private String smilReference;
    private String title;

    @Override
    public String getClazz() {
        return this.clazz;
    }

    @Override
    public int getPlayOrder() {
        return this.playOrder;
    }

    @Override
    public String getSmilReference() {
        return this.smilReference;
    }

    /**
     * Returns an empty string instead of null, so parsers can append each character chunk with
     * getTitle() + value without the text "null" ending up in the title.
     */
    @Override
    public String getTitle() {
        return (title == null) ? "" : title;
    }

    @Override
    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    @Override
    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
    }

    @Override
    public void setSmilReference(String smilReference) {
        this.smilReference = smilReference;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

}
