/*
 * Mutable entry carrying a title, SMIL file and reference, spine element, element id and the
 * public isPageNr flag. Package-private fields default to empty strings and to -1 for the spine
 * element and play order. index can only be set through a constructor and otherwise stays 0.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

public class NavigationPageElement {
    public boolean isPageNr;
    String title = "";
    String smilFile = "";
    String smilReference = "";
    int navSpineElement = -1;
    String elementID = "";
    public String navigationElementId;
    int playOrder = -1;
    private int index;

    public NavigationPageElement() {
    }

    public NavigationPageElement(boolean isPageNr) {
        this.isPageNr = isPageNr;
    }

    public NavigationPageElement(int index, String title, String smilFile, int xspineElement, String elementID, boolean isPageNr) {
        this.index = index;
        this.title = title;
        this.smilFile = smilFile;
        this.navSpineElement = xspineElement;
        this.elementID = elementID;
        this.isPageNr = isPageNr;
    }

    /**
     * Copies title, SMIL file, spine element, element id and isPageNr under a new index;
     * smilReference, navigationElementId and playOrder are not copied and keep their defaults.
     */
    public NavigationPageElement(int id, NavigationPageElement other) {
        this(id, other.getTitle(), other.smilFile, other.navSpineElement, other.elementID, other.isPageNr);
    }

    public String getTitle() {
        return this.title;
    }

    public String getSmilFile() {
        return this.smilFile;
    }

    public String getSmilReference() {
        return this.smilReference;
    }

    public int getNavSpineElement() {
        return this.navSpineElement;
    }

    public String getElementID() {
        return this.elementID;
    }

    public int getIndex() {
        return index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSmilFile(String smilFile) {
        this.smilFile = smilFile;
    }

    public void setSmilReference(String reference) {
        this.smilReference = reference;
    }

    /**
     * Unboxes id, so passing null throws NullPointerException.
     */
    public void setNavigationSpineElement(Integer id) {
        this.navSpineElement = id;
    }

    public void setElementID(String tempID) {
        this.elementID = tempID;
    }
}
