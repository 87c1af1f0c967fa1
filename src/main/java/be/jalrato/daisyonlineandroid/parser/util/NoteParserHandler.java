/*
 * Collects, in document order, every href on an element whose class contains "note" in any case,
 * and on any element nested inside it. Elements are gathered into noteSources. A depth counter
 * finds where that note element closes.
 */
package be.jalrato.daisyonlineandroid.parser.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NoteParserHandler extends DefaultHandler {

    private boolean isInNote;
    private int noteDepth;
    private int depth = 0;
    public final List<String> noteSources = new ArrayList<>(0);

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        String classValue = attributes.getValue("class");
        // A note-classed element inside an open note does not reset noteDepth, so only the
        // outermost one ends the region.
        if (!isInNote && classValue != null && classValue.toLowerCase().contains("note")) {
            noteDepth = depth;
            isInNote = true;
        }

        if (isInNote) {
            String href = attributes.getValue("href");
            if (href != null) {
                noteSources.add(href);
            }
        }

        depth++;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Decrementing first brings depth back to the value recorded at the note's start. For
        // example, a note opened at depth 2 closes when depth returns to 2.
        depth--;

        if (isInNote && depth == noteDepth) {
            isInNote = false;
        }
    }
}
