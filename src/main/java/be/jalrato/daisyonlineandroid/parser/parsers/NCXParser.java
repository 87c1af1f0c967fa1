/*
 * Reads an NCX navigation document with SAX and collects the result in a NavigationControl. Nested
 * navPoint elements become Heading entries whose level follows their nesting depth, and pageTarget
 * elements become Page entries. Content src values become smil references, while meta, docTitle
 * and docAuthor become metadata. startElement opens entries and tracks depth, characters fills
 * titles, and endElement unwinds depth and commits entries, so each parent heading is committed
 * just before its first child opens. parse builds a fresh handler for each subscription and emits
 * once the document is fully read.
 */
package be.jalrato.daisyonlineandroid.parser.parsers;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.parser.interfaces.INavigableEntryPoint;
import be.jalrato.daisyonlineandroid.parser.models.DaisyNavigation;
import be.jalrato.daisyonlineandroid.parser.models.Heading;
import be.jalrato.daisyonlineandroid.parser.models.NavigationControl;
import be.jalrato.daisyonlineandroid.parser.models.Page;
import be.jalrato.daisyonlineandroid.parser.util.TextUtil;

import io.reactivex.Single;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NCXParser {
    public static Single<DaisyNavigation> parse(final Context context, final IFile xmlFile) {
        return Single.create(emitter -> {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            NCXParserHandler handler = new NCXParserHandler();

            InputStream stream = xmlFile.getInputStream(context);

            InputSource inputSource = new InputSource();
            inputSource.setByteStream(stream);

            saxParser.parse(inputSource, handler);

            emitter.onSuccess(handler.getNavigation());
        });
    }

    public static class NCXParserHandler extends DefaultHandler{

        private NavigationControl navigationControl = new NavigationControl();
        /**
         * Open entry, either a Heading or a Page; it is null after being committed.
         */
        private INavigableEntryPoint currentEntryPoint;
        /**
         * Nesting depth that counts only navPoints with an id: a top-level navPoint gets level 1
         * and one inside it gets level 2.
         */
        private int currentLevel=0;
        /**
         * Holds one flag per open navPoint, recording whether it raised currentLevel, so its end
         * tag lowers the level only in that case.
         */
        private final Deque<Boolean> navPointHasId = new ArrayDeque<>();
        /**
         * Starts at 1 and rises as each pageTarget is committed, so a Heading gets 1 plus the
         * number of page targets committed before it.
         */
        private int currentPage = 1;
        private boolean inTitle = false;
        private boolean inAuthor = false;
        private boolean inText = false;

        public DaisyNavigation getNavigation(){
            return navigationControl.getDaisyNavigation();
        }

        public void startElement(String uri, String localName,
                                 String qName, Attributes attributes) throws SAXException {
            String id = attributes.getValue("id");

            switch (qName.toLowerCase()){
                case "navpoint":
                    navPointHasId.push(!TextUtil.isEmpty(id));
                    if (!TextUtil.isEmpty(id)) {
                        // A parent Heading is still open when its first child navPoint starts;
                        // committing it here keeps it ahead of its children, and since the open
                        // entry then moves to the child, the parent's end tag finds nothing to
                        // commit again.
                        if(currentEntryPoint instanceof Heading){
                            navigationControl.addHeading((Heading)currentEntryPoint);
                        }
                        currentLevel++;
                        currentEntryPoint = new Heading(id, currentLevel,
                                attributes.getValue("class"), attributes.getValue("playOrder"));
                        currentEntryPoint.setPage(currentPage);
                    }
                    break;
                case "pagetarget":
                    currentEntryPoint = new Page(id, attributes.getValue("playOrder"), currentPage);
                    break;
                case "content":
                    // The src becomes the smil reference of the open entry and is ignored when no
                    // entry is open.
                    String href = attributes.getValue("src");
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
                // docTitle and docAuthor only arm flags; the text element inside them supplies the
                // value in characters.
                case "doctitle":

                    inTitle = true;
                    break;
                case "docauthor":

                    inAuthor = true;
                    break;
                case "text":
                    inText = true;
                    break;
            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            // The first text chunk after a text tag inside docTitle or docAuthor is stored as
            // dc:Title or dc:Creator, and clearing the flags sends later text back to entries.
            if(inTitle && inText){
                navigationControl.addMetaData("dc:Title", new String(ch, start, length).trim());
                inText = false;
                inTitle = false;
            } else if(inAuthor && inText){
                navigationControl.addMetaData("dc:Creator", new String(ch, start, length).trim());
                inAuthor = false;
                inText = false;
            }
            else if(currentEntryPoint!=null){
                // Other text, such as navLabel text, is trimmed and appended to the open entry's
                // title with no separator between chunks.
                currentEntryPoint.setTitle(currentEntryPoint.getTitle()+ new String(ch, start, length).trim());
            }
        }



        public void endElement(String uri, String localName,
                               String qName) throws SAXException {
            // Depth is unwound before the commit below, and the emptiness check keeps an unmatched
            // end tag from popping an empty stack.
            if(qName.toLowerCase().equals("navpoint") && !navPointHasId.isEmpty() && navPointHasId.pop()){
                currentLevel--;
            }
            if(currentEntryPoint!=null){
                switch (qName.toLowerCase()){
                    case "navpoint":

                        if(currentEntryPoint instanceof Heading){
                            navigationControl.addHeading((Heading)currentEntryPoint);
                            currentEntryPoint=null;
                        }

                        break;
                    case "pagetarget":
                        if(currentEntryPoint instanceof Page){
                            // The Page was created with the old value, so the first pageTarget
                            // carries 1 and the counter rises only now.
                            currentPage++;
                            navigationControl.addPage((Page)currentEntryPoint);
                            currentEntryPoint=null;
                        }
                        break;
                }
            }
        }

        public void endDocument() throws SAXException
        {

        }


    }
}
