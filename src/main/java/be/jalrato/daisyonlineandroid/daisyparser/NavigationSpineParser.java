/*
 * Builds a book's navigation structure from a DAISY 2 NCC, a DAISY 3 NCX or a DTBook XML file.
 * Each public parse method records the format in bookType and then calls initParser, which detects
 * the file's encoding, parses it with Jsoup and walks the tree through the recursive parseElement.
 * parseElement appends headings or navigation points to navigationSpine and page markers to
 * pageSpine, raises maxLevel, and gathers title, author and language along the way. The lists and
 * fields are never reset, so a second parse on the same instance adds to the first result; callers
 * read everything back through the getters.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NavigationSpineParser {
    private final Context context;
    /**
     * Headings, navPoints or DTBook level elements in document order, appended by parseElement.
     */
    final List<NavigationElement> navigationSpine;
    /**
     * Page markers in document order; for DAISY 2 each one also stores the index of the heading
     * that precedes it.
     */
    final List<NavigationPageElement> pageSpine;
    /**
     * Deepest level seen so far; it starts at 1, so a book with no entries still reports one
     * level.
     */
    int maxLevel = 1;
    private Type bookType;
    /**
     * Supplies ids for DTBook level elements that have none; it grows after every level element,
     * whether or not that element had its own id.
     */
    int eCount = 0;

    String bookTitle;
    String bookAuthor;
    String language;

    /**
     * Set while inside a DAISY 3 docAuthor or docTitle, so text found there goes to bookAuthor or
     * bookTitle instead of to a navigation title; it is null until the first such element.
     */
    private metaDataRetrieval mdRetrieval;

    public NavigationSpineParser(Context context) {
        this.context = context;
        navigationSpine = new ArrayList<>();
        pageSpine = new ArrayList<>();
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    /**
     * Returns the dc:language value read from a DAISY 2 NCC meta tag, or an empty string when none
     * was read.
     */
    public String getLanguage() {
        if (language != null) {
            return language;
        } else {
            return "";
        }
    }

    public List<NavigationElement> getNavigationSpine() {
        return navigationSpine;
    }

    public List<NavigationPageElement> getPageSpine() {
        return pageSpine;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * bookType has to be set before initParser runs, because parseElement chooses its handling by
     * it; a null or missing file, or any exception, gives false.
     */
    public boolean parseNCC(IFile nccFile) {
        if (nccFile == null || !nccFile.exists()) return false;

        bookType = Type.DAISY_2;
        try {
            return initParser(nccFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean parseNCX(IFile ncxFile) {
        if (ncxFile == null || !ncxFile.exists()) return false;

        bookType = Type.DAISY_3;
        try {
            return initParser(ncxFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * After a successful parse every navigation entry gets the XML file's own name as smilFile,
     * because DTBook entries point into this same file by element id (smilReference).
     */
    public boolean parseXML(IFile xmlFile) {
        if (xmlFile == null || !xmlFile.exists()) return false;

        bookType = Type.DTBOOK;
        try {
            boolean res = initParser(xmlFile);
            if (res) {
                Iterator<NavigationElement> iterator = navigationSpine.iterator();
                while (iterator.hasNext()) {
                    NavigationElement curElement = iterator.next();
                    curElement.smilFile = xmlFile.getName();
                }
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the file twice: the first stream only lets XmlPullParser report the encoding, and the
     * second is parsed by Jsoup with that encoding and the file URI as base. A failure to open or
     * parse either stream returns false; only errors from the parser factory reach the caller.
     */
    private boolean initParser(IFile ncc) throws XmlPullParserException, IOException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        String inputEncoding;
        try (InputStream is = ncc.getInputStream(context)) {
            parser.setInput(is, null);
            inputEncoding = parser.getInputEncoding();
        } catch (Exception e) {
            return false;
        }

        try (InputStream is = ncc.getInputStream(context)) {

            Document content = Jsoup.parse(is, inputEncoding,ncc.getUri().toString());

            // Each top-level element starts with no enclosing entry, outside a page list, at level
            // 1.
            for (Element curElement : content.children()) {
                parseElement(curElement, null, null, false,1);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Visits one element and then its children. The entry arguments are the nearest enclosing
     * navigation or page entry and are local to this call, so children inherit them but later
     * siblings do not. level is the depth given to DAISY 3 navPoints; it rises by one below each
     * element that is added to a spine.
     */
    private void parseElement(Element curElement, NavigationElement currentNavigationElement, NavigationPageElement pageElement,
                              boolean isInPageList, int level) {
        // Lower-casing lets mixed-case tags such as navPoint or pageTarget match the lower-case
        // case labels.
        String elementName = curElement.tagName().toLowerCase();
        String elementID = null;

        boolean addToSpine = false;

        // DAISY 2 NCC: h1–h6 become navigation entries at that level, page spans become page
        // entries, and an a tag inside either one fills in the SMIL target of the entry that
        // encloses it.
        if (bookType == Type.DAISY_2) {
            if (elementName.equals("meta")) {
                // The meta tag still falls through to the switch, which has no case for it.
                setMetaData(curElement);
            }

            Attributes curAtt = curElement.attributes();
            elementID = curAtt.get("id");
            switch (elementName) {
                case "a":
                    String smilFile = curAtt.get("href");
                    // An href of "ch1.smil#par_3" gives smilFile "ch1.smil" and smilReference
                    // "par_3". Without a '#' the reference is empty, and a missing href gives
                    // empty strings for both. Taking the substring after split[0] keeps any later
                    // '#' inside the reference.
                    String split[] = smilFile.split(Pattern.quote("#"));
                    if (currentNavigationElement != null) {
                        currentNavigationElement.smilFile = split[0];
                        currentNavigationElement.smilReference = smilFile.length() > split[0].length() ? smilFile.substring(split[0].length() + 1) : "";
                    } else if (pageElement != null) {
                        pageElement.smilFile = split[0];
                        pageElement.smilReference = smilFile.length() > split[0].length() ? smilFile.substring(split[0].length() + 1) : "";
                    }
                    break;

                case "span":
                    // Jsoup returns an empty string for a missing class attribute, so a span
                    // without one is skipped rather than failing.
                    String spanVal = curAtt.get("class").toLowerCase();
                    if (spanVal.equals("page-normal") || spanVal.equals("page-front") || spanVal.equals("page-special")) {
                        pageElement = new NavigationPageElement(true);
                        pageElement.elementID = elementID;
                        addToSpine = true;
                        // Clearing the other entry keeps the text and link handling below pointed
                        // only at the new page entry.
                        currentNavigationElement = null;
                    }
                    break;
                case "h1":
                    // getNavigationElement also records the index of the last page read so far.
                    currentNavigationElement = getNavigationElement(elementID, 1);
                    addToSpine = true;
                    pageElement = null;
                    break;
                case "h2":
                    currentNavigationElement = getNavigationElement(elementID, 2);
                    addToSpine = true;
                    pageElement = null;
                    break;
                case "h3":
                    currentNavigationElement = getNavigationElement(elementID, 3);
                    addToSpine = true;
                    pageElement = null;
                    break;
                case "h4":
                    currentNavigationElement = getNavigationElement(elementID, 4);
                    addToSpine = true;
                    pageElement = null;
                    break;
                case "h5":
                    currentNavigationElement = getNavigationElement(elementID, 5);
                    addToSpine = true;
                    pageElement = null;
                    break;
                case "h6":
                    currentNavigationElement = getNavigationElement(elementID, 6);
                    addToSpine = true;
                    pageElement = null;
                    break;
            }
        } else if (bookType == Type.DAISY_3) {

            {
                // DAISY 3 NCX: each navPoint opens a new entry at the current level and each
                // pageTarget opens a page entry. A content child sets the src target of whichever
                // entry encloses it, and docAuthor or docTitle starts text collection.
                Attributes curAtt = curElement.attributes();
                elementID = curAtt.get("id");
                switch (elementName) {
                    case "docauthor":
                        mdRetrieval = metaDataRetrieval.metaDataAuthor;
                        bookAuthor = "";
                        break;
                    case "doctitle":
                        mdRetrieval = metaDataRetrieval.metaDataTitle;
                        bookTitle = "";
                        break;
                    case "content":
                        // Inside a pageList, content belongs to the enclosing pageTarget;
                        // elsewhere it belongs to the enclosing navPoint. A src of "ch1.smil#tcp1"
                        // splits into file "ch1.smil" and reference "tcp1", and a missing src
                        // yields an empty file and reference.
                        if (isInPageList) {
                            if (pageElement != null) {
                                String contentVal = curAtt.get("src");
                                String contentVals[] = contentVal.split(Pattern.quote("#"));

                                pageElement.smilFile = contentVals[0];
                                if (contentVals.length > 1) {
                                    pageElement.smilReference = contentVals[1];
                                } else {
                                    pageElement.smilReference = "";
                                }
                            }
                        } else {
                            if (currentNavigationElement != null) {
                                String contentVal = curAtt.get("src");
                                String contentVals[] = contentVal.split(Pattern.quote("#"));

                                currentNavigationElement.smilFile = contentVals[0];
                                if (contentVals.length > 1) {
                                    currentNavigationElement.smilReference = contentVals[1];
                                } else {
                                    currentNavigationElement.smilReference = "";
                                }
                            }
                        }
                        break;
                    case "navpoint":
                        // A navPoint inside another navPoint receives level 2, because its parent
                        // raised level after being added; so maxLevel follows the nesting depth of
                        // navPoints.
                        if (level > maxLevel) {
                            maxLevel = level;
                        }
                        // A missing or non-numeric playOrder leaves -1, because Integer.parseInt
                        // throws NumberFormatException on the empty string Jsoup returns.
                        int curPlayOrder = -1;
                        try {
                            curPlayOrder = Integer.parseInt(curAtt.get("playorder"));
                        } catch (NumberFormatException nfe) {
                        }
                        currentNavigationElement = new NavigationElement();
                        currentNavigationElement.level = level;
                        currentNavigationElement.playOrder = curPlayOrder;
                        currentNavigationElement.elementID = elementID;
                        addToSpine = true;
                        pageElement = null;
                        break;
                    case "pagetarget":
                        curPlayOrder = -1;
                        try {
                            curPlayOrder = Integer.parseInt(curAtt.get("playorder"));
                        } catch (NumberFormatException nfe) {
                        }
                        pageElement = new NavigationPageElement();
                        pageElement.elementID = elementID;
                        pageElement.playOrder = curPlayOrder;
                        addToSpine = true;
                        currentNavigationElement = null;
                        break;
                    case "pagelist":
                        // Only this call and its descendants see the flag, because isInPageList is
                        // a parameter; siblings after the pageList are not affected.
                        isInPageList = true;
                        break;
                }

            }
        } else if (bookType == Type.DTBOOK) {
            // DTBook: level1–level6 elements become navigation entries whose reference is their
            // element id, and only h1–h6 text beneath them makes up their titles.
            Attributes curAtt = curElement.attributes();
            elementID = curAtt.get("id");
            // A level element without an id gets the current eCount as its id, for example "0"
            // when it is the first level element processed.
            if (TextUtils.isEmpty(elementID)) elementID = String.valueOf(eCount);
            // All six level cases end with addToSpine true and pageElement null. level1 sets both
            // itself and then leaves the block, while the others only break out of the switch and
            // reach the two lines below it. The default case leaves the block and adds nothing.
            levels:{
                switch (elementName) {
                    case "level1":
                        currentNavigationElement = getNavigationElement(elementID, 1);
                        currentNavigationElement.smilFile = null;
                        currentNavigationElement.smilReference = elementID;
                        eCount++;
                        addToSpine = true;
                        pageElement = null;
                        break levels;
                    case "level2":
                        currentNavigationElement = getNavigationElement(elementID, 2);
                        currentNavigationElement.smilFile = null;
                        currentNavigationElement.smilReference = elementID;
                        eCount++;
                        break;
                    case "level3":
                        currentNavigationElement = getNavigationElement(elementID, 3);
                        currentNavigationElement.smilFile = null;
                        currentNavigationElement.smilReference = elementID;
                        eCount++;
                        break;
                    case "level4":
                        currentNavigationElement = getNavigationElement(elementID, 4);
                        currentNavigationElement.smilFile = null;
                        currentNavigationElement.smilReference = elementID;
                        eCount++;
                        break;
                    case "level5":
                        currentNavigationElement = getNavigationElement(elementID, 5);
                        currentNavigationElement.smilFile = null;
                        currentNavigationElement.smilReference = elementID;
                        eCount++;
                        break;
                    case "level6":
                        currentNavigationElement = getNavigationElement(elementID, 6);
                        currentNavigationElement.smilFile = null;
                        currentNavigationElement.smilReference = elementID;
                        eCount++;
                        break;
                    default:
                        break levels;
                }
                addToSpine = true;
                pageElement = null;
            }
        }

        // Adding an entry raises level for this element's children, so depth follows spine entries
        // rather than XML nesting.
        if (addToSpine) {
            if (currentNavigationElement != null) {
                navigationSpine.add(currentNavigationElement);
                level++;
            }

            if (pageElement != null) {
                if (bookType == Type.DAISY_2) {
                    // Links the page to the heading read before it, or to -1 when no heading has
                    // been read yet.
                    pageElement.navSpineElement = navigationSpine.size() - 1;
                }
                pageSpine.add(pageElement);
                level++;
            }
        }

        // ownText excludes the children's text, which their own calls handle. The chain below
        // sends each fragment to at most one target: metadata first, then the enclosing navigation
        // entry, then the enclosing page entry.
        String ownText = curElement.ownText();
        if (mdRetrieval == metaDataRetrieval.metaDataAuthor) {
            bookAuthor += ownText;
        } else if (mdRetrieval == metaDataRetrieval.metaDataTitle) {
            bookTitle += ownText;
        } else if (currentNavigationElement != null) {
            if (bookType == Type.DTBOOK) {
                // In DTBook only heading text counts toward the title, so paragraph text inside a
                // level is not added.
                if ((elementName.compareToIgnoreCase("h1") == 0)
                        || (elementName.compareToIgnoreCase("h2") == 0)
                        || (elementName.compareToIgnoreCase("h3") == 0)
                        || (elementName.compareToIgnoreCase("h4") == 0)
                        || (elementName.compareToIgnoreCase("h5") == 0)
                        || (elementName.compareToIgnoreCase("h6") == 0)) {
                    currentNavigationElement.title += ownText;
                }
            } else {
                currentNavigationElement.title += ownText;
            }
        } else if (pageElement != null) {
            pageElement.title += ownText;
        }

        Elements children = curElement.children();
        for (Element child : children) {
            parseElement(child, currentNavigationElement, pageElement, isInPageList, level);
        }

        // Once the whole subtree has added its text, collection stops and the gathered value is
        // passed through the replaceAll pattern.
        if (bookType == Type.DAISY_3) {
            switch (elementName) {
                case "docauthor":
                    mdRetrieval = metaDataRetrieval.metaDataNone;
                    bookAuthor = bookAuthor.replaceAll("\\r\\n | \\r| \\n| \\t", "");
                    break;
                case "doctitle":
                    mdRetrieval = metaDataRetrieval.metaDataNone;
                    bookTitle = bookTitle.replaceAll("\\r\\n | \\r| \\n| \\t", "");
                    break;
            }
        }
    }

    /**
     * Reads DAISY 2 meta name/content pairs. dc:title, dc:creator and dc:language are stored as
     * they come, while ncc:generator and dc:publisher only fill bookAuthor when it is still null,
     * so a dc:creator overrides them in either order.
     */
    private void setMetaData(Element metaElement) {
        Attributes curAtt = metaElement.attributes();
        String name = curAtt.get("name");
        String content = curAtt.get("content");

        if (!TextUtils.isEmpty(name)) {
            switch (name) {
                case "ncc:generator":
                case "dc:publisher":
                    if (bookAuthor == null) {
                        bookAuthor = content;
                    }
                    break;
                case "dc:title":
                    bookTitle = content;
                    break;
                case "dc:creator":
                    bookAuthor = content;
                    break;
                case "dc:language":
                    language = content;
                    break;
            }
        }
    }

    /**
     * Creates an entry at a fixed heading level and raises maxLevel when needed. Its page is set
     * to the index of the last page entry so far, or -1 before the first page.
     */
    private NavigationElement getNavigationElement(String elementID, int level) {
        NavigationElement newElement = new NavigationElement();
        newElement.setLevel(level);
        if (newElement.getLevel() > maxLevel) {
            maxLevel = newElement.getLevel();
        }
        newElement.setPage(pageSpine.size() - 1);

        newElement.elementID = elementID;

        return newElement;
    }

    /**
     * Tracks which DAISY 3 metadata field, if any, is collecting text.
     */
    enum metaDataRetrieval {metaDataNone, metaDataTitle, metaDataAuthor}
}
