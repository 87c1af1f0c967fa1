/*
 * Reads an XML navigation document with SAX and builds a NavigationControl from it. Each level1 to
 * level6 section becomes a Heading, each pagenum becomes a Page, and each named meta becomes a
 * metadata pair. parse does the work inside a Single, so nothing is read until subscription, and
 * each subscription uses a fresh handler. The handler keeps one open entry: a levelN start tag
 * opens a Heading, a matching hN start tag arms title capture, characters supplies the title, and
 * any closing hN commits the heading. A pagenum opens a Page, which is committed when pagenum
 * closes.
 */
package be.jalrato.daisyonlineandroid.parser.parsers;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.parser.models.DaisyNavigation;
import be.jalrato.daisyonlineandroid.parser.models.Heading;
import be.jalrato.daisyonlineandroid.parser.models.NavigableEntry;
import be.jalrato.daisyonlineandroid.parser.models.NavigationControl;
import be.jalrato.daisyonlineandroid.parser.models.Page;

import io.reactivex.Single;

import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DTParser {
    public static Single<DaisyNavigation> parse(final Context context, final IFile xmlFile) {
        // RxJava delivers exceptions thrown inside this lambda as onError instead of letting them
        // escape to the caller; these include a SAXException from malformed input and an I/O error
        // opening the file.
        return Single.create(emitter -> {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            DTParserHandler handler = new DTParserHandler();

            // Wrapping the stream in a reader means bytes are decoded with the platform default
            // charset before the parser sees them; try-with-resources closes the reader and its
            // stream whether parsing succeeds or throws.
            try (InputStreamReader reader = new InputStreamReader(xmlFile.getInputStream(context))) {
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(reader);

                saxParser.parse(inputSource, handler);
            }

            // Runs only after parse has returned, so every endElement has already committed its
            // entry.
            emitter.onSuccess(handler.getNavigation());
        });
    }

    /**
     * SAX callback handler; its fields are never reset, so one instance serves one parse.
     */
    public static class DTParserHandler extends DefaultHandler{

        private NavigationControl navigationControl = new NavigationControl();

        public DaisyNavigation getNavigation(){
            return navigationControl.getDaisyNavigation();
        }

        /**
         * Entry being built between its opening tag and the closing tag that commits it; while it
         * is null, characters and endElement ignore text and tags.
         */
        private NavigableEntry currentEntryPoint;
        /**
         * Set by an hN start tag that matches the open Heading's level and cleared after the first
         * characters call, so a Heading takes only the first text chunk after its hN tag.
         */
        private boolean headingTitleReady=false;
        /**
         * Copied onto each new Heading; every pagenum start raises it before its Page is created.
         */
        private int currentPage = 1;


        public void characters(char[] ch, int start, int length) throws SAXException {
            if(currentEntryPoint!=null){
                // Pages take every text chunk inside pagenum, each trimmed and appended with no
                // separator, so chunks "1" and "2" give "12".
                if(currentEntryPoint instanceof Heading && headingTitleReady ||
                        currentEntryPoint instanceof Page)
                {
                    currentEntryPoint.setTitle(currentEntryPoint.getTitle()+ new String(ch, start, length).trim());
                    headingTitleReady = false;
                }
            }
        }


        public void startElement(String uri, String localName,
                               String qName, Attributes attributes) throws SAXException {
            // For both headings and pages, the id serves as the entry id and also as its smil
            // reference.
            String id = attributes.getValue("id");

            // Tag names are lowercased, so LEVEL1 and level1 both match; qName keeps any namespace
            // prefix, so a prefixed tag matches no case.
            switch (qName.toLowerCase())
            {
                case "level1":

                    // A new levelN replaces any open entry, so a Heading whose hN never appeared
                    // is dropped without being committed.
                    currentEntryPoint =new Heading(id,
                            1,
                            attributes.getValue("class"),
                            attributes.getValue("playorder"));
                    currentEntryPoint.setSmilReference(id);
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "level2":
                    currentEntryPoint =new Heading(id,
                            2,
                            attributes.getValue("class"),
                            attributes.getValue("playorder"));
                    currentEntryPoint.setSmilReference(id);
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "level3":
                    currentEntryPoint =new Heading(id,
                            3,
                            attributes.getValue("class"),
                            attributes.getValue("playorder"));
                    currentEntryPoint.setSmilReference(id);
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "level4":
                    currentEntryPoint =new Heading(id,
                            4,
                            attributes.getValue("class"),
                            attributes.getValue("playorder"));
                    currentEntryPoint.setSmilReference(id);
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "level5":
                    currentEntryPoint =new Heading(id,
                            5,
                            attributes.getValue("class"),
                            attributes.getValue("playorder"));
                    currentEntryPoint.setSmilReference(id);
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "level6":
                    currentEntryPoint =new Heading(id,
                            6,
                            attributes.getValue("class"),
                            attributes.getValue("playorder"));
                    currentEntryPoint.setSmilReference(id);
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "pagenum":
                    currentPage++;
                    currentEntryPoint = new Page(id, "",currentPage);
                    currentEntryPoint.setSmilReference(id);
                    break;
                case "h1":
                    // Title capture is armed only when the hN level equals the open Heading's
                    // level; for example, an h2 inside a level1 leaves the flag off.
                    if(currentEntryPoint!=null && currentEntryPoint instanceof Heading
                            && ((Heading) currentEntryPoint).level == 1)

                        headingTitleReady = true;
                    break;
                case "h2":
                    if(currentEntryPoint!=null && currentEntryPoint instanceof Heading
                            && ((Heading) currentEntryPoint).level == 2)

                        headingTitleReady = true;
                    break;
                case "h3":
                    if(currentEntryPoint!=null && currentEntryPoint instanceof Heading
                            && ((Heading) currentEntryPoint).level == 3)

                        headingTitleReady = true;
                    break;
                case "h4":
                    if(currentEntryPoint!=null && currentEntryPoint instanceof Heading
                            && ((Heading) currentEntryPoint).level == 4)

                        headingTitleReady = true;
                    break;
                case "h5":
                    if(currentEntryPoint!=null && currentEntryPoint instanceof Heading
                            && ((Heading) currentEntryPoint).level == 5)

                        headingTitleReady = true;
                    break;
                case "h6":
                    if(currentEntryPoint!=null && currentEntryPoint instanceof Heading
                            && ((Heading) currentEntryPoint).level == 6)

                        headingTitleReady = true;
                    break;
                // Meta pairs are stored even while an entry is open; a meta without a name is
                // skipped, and a missing content is passed on as null.
                case "meta":
                    if(attributes.getValue("name")!=null
                    ){
                        navigationControl.addMetaData(attributes.getValue("name"), attributes.getValue("content"));
                    }
            }
        }

        public void endElement(String uri, String localName,
                                 String qName) throws SAXException {
            // Only a closing hN or pagenum commits an entry; other end tags, including levelN,
            // leave the open entry in place.
            if(currentEntryPoint!=null){
                if(currentEntryPoint instanceof Heading){
                    switch (qName.toLowerCase()){
                        case "h1":
                        case "h2":
                        case "h3":
                        case "h4":
                        case "h5":
                        case "h6":
                            // Any closing hN commits the open Heading whatever its level; clearing
                            // the entry keeps later text out of its title.
                            navigationControl.addHeading((Heading)currentEntryPoint);
                            currentEntryPoint=null;
                            break;
                    }
                } else if(currentEntryPoint instanceof Page){
                    switch (qName.toLowerCase()){
                        case "pagenum":
                            navigationControl.addPage((Page)currentEntryPoint);
                            currentEntryPoint=null;
                            break;
                    }
                }
            }
        }

        public void endDocument() throws SAXException
        {

        }
    }
}
