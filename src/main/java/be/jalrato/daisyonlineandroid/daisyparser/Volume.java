/*
 * Immutable pair of a volume title and its directory name; only code in this package can create
 * one.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

public class Volume {

    private final String title;
    private final String directoryName;

    Volume(String title, String directoryName) {
        this.title = title;
        this.directoryName = directoryName;
    }

    public String getTitle() {
        return title;
    }

    public String getDirectoryName() {
        return directoryName;
    }

}
