/*
 * Maps a bookmark element to and from Simple XML, and converts the app's own toc Bookmark into
 * this wire form. The optional description travels as the text child of a nested note element.
 * Because strict is false, unknown elements in incoming XML are skipped.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model;

import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.converter.ClockValueConverter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(strict = false)
public class Bookmark {

    @Attribute(name = "label", required = false)
    public String title;

    @Element(name = "ncxRef")
    public String ncxRef;

    @Element(name = "URI", required = false)
    public String uri;

    @Element(name = "timeOffset", required = false)
    @Convert(ClockValueConverter.class)
    public ClockValue timeOffset;

    @Element(name = "charOffset", required = false)
    public int charOffset;

    @Element(name = "note", required = false)
    public Note note;

    public Bookmark() {
    }

    public Bookmark(be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark bookmark) {
        title = bookmark.getTitle();
        ncxRef = bookmark.getNcxRef();
        uri = bookmark.getUri();
        // A ClockValue is always built from the float seconds, so a converted bookmark never has a
        // null timeOffset.
        timeOffset = new ClockValue(bookmark.getTimeOffset());
        charOffset = bookmark.getCharOffset();
        // A null or empty description leaves note null, so no note element is written and
        // getDescription returns null.
        if (TextUtils.isEmpty(bookmark.getDescription())) {
            note = null;
        } else {
            note = new Note();
            note.description = bookmark.getDescription();
        }

    }

    public String getDescription() {
        return note != null ? note.description : null;
    }

    private static class Note {
        @Element(name = "text", required = false)
        public String description;
    }
}
