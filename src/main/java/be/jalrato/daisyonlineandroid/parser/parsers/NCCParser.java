/*
 * Reads an HTML-style navigation file as XML with SAX and gathers the result in a
 * NavigationControl. Tags h1 to h6 become Heading entries, span tags become Page entries, link
 * targets become their smil references, and named meta tags become metadata. parse runs when the
 * returned Single is subscribed and emits after the whole document is read. The handler keeps a
 * single open entry: start tags open it, an a tag attaches its href, characters build its title,
 * and the next closing tag of any kind commits it.
 */
package be.jalrato.daisyonlineandroid.parser.parsers;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.parser.models.DaisyNavigation;
import be.jalrato.daisyonlineandroid.parser.models.Heading;
import be.jalrato.daisyonlineandroid.parser.models.NavigableEntry;
import be.jalrato.daisyonlineandroid.parser.models.NavigationControl;
import be.jalrato.daisyonlineandroid.parser.models.Page;
import be.jalrato.daisyonlineandroid.parser.util.TextUtil;

import io.reactivex.Single;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NCCParser {
    public static Single<DaisyNavigation> parse(final Context context, final IFile htmlFile) {
        return Single.create(emitter -> {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            NCCParserHandler handler = new NCCParserHandler();

            InputStream stream = htmlFile.getInputStream(context);

            InputSource inputSource = new InputSource();
            // Giving the parser raw bytes lets it choose the encoding from the XML declaration or
            // byte order mark.
            inputSource.setByteStream(stream);

            // Markup that is not well-formed XML makes parse throw, and the Single then signals
            // onError.
            saxParser.parse(inputSource, handler);

            emitter.onSuccess(handler.getNavigation());
        });
    }

    public static class NCCParserHandler extends DefaultHandler{
        private final NavigationControl navigationControl = new NavigationControl();

        public DaisyNavigation getNavigation(){
            return navigationControl.getDaisyNavigation();
        }

        private NavigableEntry currentEntryPoint;

        /**
         * Stamped on new entries and raised each time a Page is committed, so the first span gets
         * 1 and the second gets 2.
         */
        private int currentPage = 1;

        @Override
        public void startElement(String uri, String localName,
                                 String qName, Attributes attributes) throws SAXException {
            HeadingElement heading;
            try{
                // fromString returns null for any tag other than h1 to h6, so those tags fall
                // through to the switch below.
                heading = HeadingElement.fromString(qName.toLowerCase());
            } catch (IllegalArgumentException ignored){
                heading = null;
            }
            if(heading!=null){
                String id = attributes.getValue("id");
                // A heading without an id is skipped and leaves any open entry untouched.
                if(!TextUtil.isEmpty(id)){
                    currentEntryPoint =new Heading(id,
                            heading.getLevel(),
                            attributes.getValue("class"),
                            attributes.getValue("playorder"));
                    currentEntryPoint.setPage(currentPage);
                }
            }else{
                switch (qName.toLowerCase()){
                    // Every span opens a Page whatever its class and replaces any uncommitted
                    // entry.
                    case "span":
                        currentEntryPoint = new Page(attributes.getValue("id"),
                                attributes.getValue("class"), currentPage);
                        break;
                    case "a":
                        String href = attributes.getValue("href");
                        // The href becomes the smil reference of the open entry; when no entry is
                        // open, the link is ignored.
                        if(!TextUtil.isEmpty(href))
                            if(currentEntryPoint!=null){
                                currentEntryPoint.setSmilReference(href);
                            }
                        break;
                    case "meta":
                        if(attributes.getValue("name")!=null
                        ){
                            navigationControl.addMetaData(attributes.getValue("name"), attributes.getValue("content"));
                        }
                        break;
                }
            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            if(currentEntryPoint!=null){
                // Every text chunk, including text inside a nested a, is trimmed and appended to
                // the open entry's title.
                currentEntryPoint.setTitle(currentEntryPoint.getTitle()+ new String(ch, start, length).trim());
            }
        }



        public void endElement(String uri, String localName,
                               String qName) throws SAXException {
            // Any end tag commits the open entry: for <h1 id="x"><a
            // href="f.smil#y">Intro</a></h1>, the heading is committed at </a> with title Intro
            // and reference f.smil#y, and </h1> then finds nothing open.
            if(currentEntryPoint!=null){
                if(currentEntryPoint instanceof Heading){
                    navigationControl.addHeading((Heading)currentEntryPoint);
                    currentEntryPoint=null;
                } else if(currentEntryPoint instanceof Page){
                    currentPage++;
                    navigationControl.addPage((Page)currentEntryPoint);
                    currentEntryPoint=null;
                }
            }
        }

        public void endDocument() throws SAXException
        {

        }
        private enum HeadingElement{
            H1("h1"),
            H2("h2"),
            H3("h3"),
            H4("h4"),
            H5("h5"),
            H6("h6");

            private final String rawValue;
            HeadingElement(String rawValue){
                this.rawValue = rawValue;
            }

            public int getLevel(){
                // Drops the leading h and parses the digit, so H4 gives 4.
                return Integer.parseInt(this.rawValue.substring(1));
            }

            /**
             * Matches the tag name case-insensitively and returns null when nothing matches.
             */
            public static HeadingElement fromString(String stringValue){
                for (HeadingElement e : HeadingElement.values()) {
                    if(e.rawValue.equalsIgnoreCase(stringValue)) {
                        return e;
                    }
                }
                return null;
            }
        }
    }
}
