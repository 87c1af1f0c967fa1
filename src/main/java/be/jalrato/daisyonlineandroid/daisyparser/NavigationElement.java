/*
 * Mutable entry for one navigation point: title, SMIL file and reference, element id, duration,
 * level, page and play order. Fields are package-private so classes in this package can fill them
 * directly. Defaults are empty strings, level 1, and -1 for page and play order until they are
 * set.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

public class NavigationElement {
    String title = "";
    String smilFile = "";
    String smilReference = "";
    String elementID = "";
    int duration;
    int level = 1;
    int page = -1;
    int playOrder = -1;

    public String getTitle() {
        return this.title;
    }

    public String getSmilFile() {
        return this.smilFile;
    }

    public String getSmilReference() {
        return this.smilReference;
    }

    public int getLevel() {
        return this.level;
    }

    public int getPage() {
        return this.page;
    }

    public String getElementID() {
        return this.elementID;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getPlayOrder() {
        return this.playOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSmilFile(String smilFile) {
        this.smilFile = smilFile;
    }

    public void setSmilReference(String smilRef) {
        this.smilReference = smilRef;
    }

    /**
     * The Integer parameters unbox, so passing null to setLevel or setPage throws
     * NullPointerException.
     */
    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setPage(Integer pageNumber) {
        this.page = pageNumber;
    }

    public void setElementID(String tempID) {
        this.elementID = tempID;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
    }
}
