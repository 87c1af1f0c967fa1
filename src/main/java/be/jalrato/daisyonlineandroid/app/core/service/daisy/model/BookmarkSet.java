/*
 * Holds one title's bookmark set for Simple XML: a uid, a title read from the text child of a
 * title element, an optional lastmark and inline bookmark elements. The second constructor
 * converts the app's toc bookmarks into the wire Bookmark type.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class BookmarkSet {

    @ElementList(entry = "bookmark", inline = true, required = false)
    public List<Bookmark> bookmarks = new ArrayList<>();

    @Element(name = "uid")
    public String uid;

    @Element(name = "text", required = false)
    @Path("title")
    public String title;

    @Element(name = "lastmark", required = false)
    public Bookmark lastMark;

    public BookmarkSet() {
    }

    public BookmarkSet(String uid, String title, be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark lastMark, List<be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark> bookmarks) {
        this.uid = uid;
        this.title = title;
        // A null lastMark leaves the field null, so no lastmark element is produced.
        if (lastMark != null) {
            this.lastMark = new Bookmark(lastMark);
        }
        // Replaces the default empty list with one converted Bookmark per input, in input order.
        this.bookmarks = Stream.of(bookmarks).map(Bookmark::new).toList();
    }
}
