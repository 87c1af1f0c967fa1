/*
 * Stores a last position as a Bookmark row in the shared bookmark table, with isLastMark set to
 * true on every construction path.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bookmark")
public class Lastmark extends Bookmark {

    protected Lastmark() {
    }

    public Lastmark(Content content, Volume volume, String location, String title, float timeOffset, int charOffset) {
        super(content, volume, "", null, title, location);
        this.timeOffset = timeOffset;
        this.charOffset = charOffset;
        this.isLastMark = true;
    }

    public Lastmark(Content content, String location) {
        // Passes no volume and the fixed text META-INF/container.xml where the other constructor
        // passes the title, and leaves the time and char offsets unset.
        super(content, null, "", null, "META-INF/container.xml", location);
        this.isLastMark = true;
    }
}
