/*
 * Opens a DAISY-style talking book stored in a directory. It finds the entry file, decides the
 * book type from that file, parses the navigation spine, and then moves a cursor over the book.
 * The cursor has three indexes: navigation element, node within that element's SMIL media group,
 * and page. open() must run first, because it builds bookData and navSpineParse, and many
 * navigation methods read these without null checks. Most moves go through verifyNode, which loads
 * the chosen element's nodes into the shared smilParser.mediaGroup that later reads use.
 * getBookParseInfo builds a book-wide timeline and text-reference index, which getNodeFromTime,
 * getNodeById and the duration variant of getNavigationElements consume.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.BuildFlavor;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds the parse results and cursor for one book. As an RxJava Disposable, disposing just raises
 * a flag that getBookParseInfo and getNodeFromPage poll so they can stop their long loops early.
 */
public class DaisyBook implements Disposable{


    /**
     * Set by dispose() and never cleared, so once a book is disposed every later flag check
     * aborts.
     */
    private boolean isDisposed = false;

    @Override
    public void dispose() {

        isDisposed = true;
    }

    @Override
    public boolean isDisposed() {
        return isDisposed;
    }

    /**
     * Fixed at construction. When true, any entry point that is not an epub is typed COMIC, ahead
     * of the ncx, ncc and xml checks.
     */
    private final boolean isComic;
    private final DocumentParser documentParser;
    private final Context context;
    private final IFile baseDirectory;
    /**
     * Starts equal to baseDirectory. setVolume replaces it with a volume subfolder, and every
     * relative file lookup in getFile starts here.
     */
    private IFile directory;
    private IFile entryPoint;
    /**
     * Index into navSpineParse.navigationSpine for the element whose media group is meant to be
     * loaded.
     */
    private int currentNavigationElement;
    /**
     * Index into smilParser.mediaGroup. It is only meaningful for the group verifyNode last
     * loaded.
     */
    private int currentMediaGroup;
    /**
     * Index into navSpineParse.pageSpine. -1 means no page is chosen yet, and updatePageNumber
     * then fills it from the current element.
     */
    private int currentPage;
    /**
     * Deepest heading level the book uses. It stays LEVEL_1 until open() derives it from the
     * parser's maxLevel, and it limits the levels getNavigationList offers.
     */
    private Navigation maxNavigationLevel;
    private Type type;
    private boolean opened;
    private NavigationSpineParser navSpineParse;
    private SmilParser smilParser;
    private BookData bookData;
    private List<Navigation> navigationList;
    private List<Volume> volumes;

    /**
     * Cached lazily. getVolumesInternal returns null for anything that is not a multi-volume DAISY
     * 2 book, so for those books nothing is cached and every call recomputes.
     */
    public List<Volume> getVolumes() {
        if (volumes == null) {
            volumes = getVolumesInternal();
        }
        return volumes;
    }

    public IFile getDirectory() {
        return directory;
    }

    public Type getType() {
        if (type == null) {
            type = getTypeInternal();
        }
        return type;
    }

    public IFile getEntryPoint() {
        if (entryPoint == null) {
            entryPoint = getEntryPointInternal();
        }
        return entryPoint;
    }

    /**
     * Cached on first use. The list depends on maxNavigationLevel and the page spine, both set in
     * open(), so calling this before open() caches the defaults. Building it also loads the
     * current element's media group through getCurrentNodeInternal.
     */
    public List<Navigation> getNavigationList() {
        if (navigationList == null) {
            navigationList = getNavigationListInternal();
        }
        return navigationList;
    }

    /**
     * Returns the parser's own list, not a copy. Changes made through the returned elements, such
     * as setDuration, stay on the spine.
     */
    public List<NavigationElement> getNavigationElements() {
        if (navSpineParse != null) {
            return navSpineParse.navigationSpine;
        }

        return Collections.emptyList();
    }

    /**
     * Gives each element the duration of its whole section: its own time plus the times of the
     * elements right after it that are deeper in level, stopping at the first one that is not
     * deeper. parseInfo times are indexed in step with the elements. Example: levels 1,2,2,1 with
     * times 10,5,7,3 give 22, 5 and 7. The last element is left unchanged because the loop sets a
     * duration only when another element follows.
     */
    public List<NavigationElement> getNavigationElements(ParseInfo parseInfo) {
        List<NavigationElement> navigationElements = getNavigationElements();
        if (parseInfo != null) {
            List<ParseTime> times = parseInfo.getParseTimes();
            int size = times.size();
            for (int i = 0, navElements = navigationElements.size(); i < navElements; ) {
                NavigationElement navigationElement = navigationElements.get(i);
                ParseTime parseTime = times.get(i);
                double duration = parseTime.getDuration();
                if (++i < navElements) {
                    for (int x = i; x < size; x++) {
                        parseTime = times.get(x);
                        NavigationElement element = navigationElements.get(x);
                        if (element.getLevel() > navigationElement.getLevel()) {
                            duration += parseTime.getDuration();
                        } else {
                            break;
                        }
                    }
                    // The cast truncates toward zero, so 22.9 becomes 22.
                    navigationElement.setDuration((int) duration);
                }
            }
        }

        return navigationElements;
    }

    public List<NavigationPageElement> getNavigationPageElements() {
        if (navSpineParse != null) {
            return navSpineParse.pageSpine;
        }

        return Collections.emptyList();
    }

    public int getCurrentNavigationElementIndex() {
        return currentNavigationElement;
    }

    public String getCurrentSmilFilePath() {
        List<NavigationElement> elements = getNavigationElements();
        if (currentNavigationElement > -1 && currentNavigationElement < elements.size()) {
            // The element's SMIL file name is appended straight to the directory path, with no
            // separator added here.
            return directory.getPath() + getNavigationElements().get(currentNavigationElement).getSmilFile();
        }
        return null;
    }

    public int getCurrentMediaGroup() {
        return currentMediaGroup;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getTitle() {
        if (navSpineParse != null && navSpineParse.bookTitle != null) {
            return navSpineParse.bookTitle;
        }

        return "";
    }

    public String getAuthor() {
        if (navSpineParse != null && navSpineParse.bookAuthor != null) {
            return navSpineParse.bookAuthor;
        }

        return "";
    }

    /**
     * Points the book at one volume's subfolder, and gives the SMIL parser that folder's name. The
     * entry point and type are recomputed directly, replacing their cached values. opened is not
     * reset, so open() returns at once if it has already run.
     */
    public void setVolume(Volume volume) {
        directory = baseDirectory.findFile(volume.getDirectoryName());
        smilParser = new SmilParser(context, volume.getDirectoryName(), documentParser);
        entryPoint = getEntryPointInternal();
        type = getTypeInternal();
    }

    public String getLanguage() {
        if (navSpineParse != null) {
            return navSpineParse.getLanguage();
        }

        return "";
    }

    /**
     * The stored context is the application context, but DocumentParser receives the context
     * exactly as passed in.
     */
    public DaisyBook(Context context, IFile directory, boolean isComic) {
        this.context = context.getApplicationContext();
        this.baseDirectory = directory;
        this.directory = directory;
        this.documentParser = new DocumentParser(context);
        this.smilParser = new SmilParser(this.context, documentParser);
        this.maxNavigationLevel = Navigation.LEVEL_1;
        this.isComic = isComic;
    }

    /**
     * Repeat calls after a successful open return at once. Accessing bookData first forces the
     * lazy entry point and type to be resolved. Types without a case here (epub, multi-volume,
     * unsupported) end in DaisyBookException.
     */
    public void open() throws DaisyBookException {
        if (opened) {
            return;
        }
        if (!directory.exists()) {
            throw new DaisyBookException("Directory '" + directory + "' does not exist");
        }

        bookData = new BookData(directory, getEntryPoint(), getType());

        switch (getType()) {
            case DTBOOK:
                buildNavigationSpineFromXML(bookData.getEntryPointOffline());
                break;

            case DAISY_2:
            case COMIC:
                buildNavigationSpineFromNCC(bookData.getEntryPointOffline());
                break;

            case DAISY_3:
                navSpineParse = new NavigationSpineParser(context);
                if (navSpineParse.parseNCX(bookData.getEntryPointOffline())) {
                    // maxLevel is 1-based, and elsewhere constants are mapped to levels as ordinal
                    // plus one. A maxLevel of 3 therefore selects values()[2].
                    maxNavigationLevel = Navigation.values()[navSpineParse.maxLevel - 1];

                    // Link each page to its navigation element and drop pages that could not be linked
                    if (!navSpineParse.pageSpine.isEmpty()) {
                        // For each page, every element at or after the page's playOrder takes this
                        // page's index. Since pages are visited in list order, an element ends up
                        // with the last page whose playOrder is not greater than its own. A page
                        // is linked to an element with the same playOrder and the same SMIL file
                        // and reference. Failing that, if no element shared its playOrder so far,
                        // it is linked to the element just before the first later one. Example:
                        // element playOrders 1,3,5 and page playOrder 4 link the page to index 1.
                        for (NavigationPageElement pageElement : navSpineParse.pageSpine) {

                            boolean multiple = false;

                            for (NavigationElement element : navSpineParse.navigationSpine) {

                                if (pageElement.playOrder == element.playOrder) {

                                    if (pageElement.smilFile.equalsIgnoreCase(element.smilFile)
                                            && pageElement.smilReference.equalsIgnoreCase(
                                            element.smilReference)) {

                                        pageElement.navSpineElement =
                                                navSpineParse.navigationSpine.indexOf(element);
                                    }

                                    // Any element sharing the playOrder blocks the
                                    // previous-element fallback, even when file or reference
                                    // differ.
                                    multiple = true;
                                }

                                if (element.playOrder >= pageElement.playOrder) {
                                    element.setPage(navSpineParse.pageSpine.indexOf(pageElement));
                                    int indexOf = navSpineParse.navigationSpine.indexOf(element);

                                    if (pageElement.navSpineElement == -1) {
                                        if (indexOf > 0 && !multiple) {
                                            pageElement.navSpineElement = indexOf - 1;
                                        }
                                    }
                                }
                            }
                        }

                        // A snapshot of the full list is kept because element page indexes still
                        // point into it after unlinked pages are removed.
                        List<NavigationPageElement> allPages = new ArrayList<>(navSpineParse.pageSpine);
                        Iterator<NavigationPageElement> iter = navSpineParse.pageSpine.iterator();
                        while (iter.hasNext()) {
                            NavigationPageElement next = iter.next();
                            if (next.navSpineElement == -1) {
                                iter.remove();
                            }
                        }

                        // Page indexes on elements are moved to the kept list, falling back to
                        // the nearest earlier kept page.
                        for (NavigationElement element : navSpineParse.navigationSpine) {
                            // Each element's old page index is remapped to the kept list, walking
                            // back to the nearest earlier page that survived. indexOf gives -1 for
                            // removed pages. Example: pages A,B,C with B removed turn an element's
                            // page 1 into 0 (A). If no earlier page survives, the result is -1.
                            if (element.page >= 0 && element.page < allPages.size()) {
                                int newPage = -1;
                                for (int p = element.page; p >= 0 && newPage == -1; p--) {
                                    newPage = navSpineParse.pageSpine.indexOf(allPages.get(p));
                                }
                                element.setPage(newPage);
                            }
                        }
                    }
                }
                break;

            default:
                throw new DaisyBookException("Unsupported book type");
        }

        if (smilParser == null) {
            throw new DaisyBookException("SmilParser is null");
        }

        // The cursor starts at the first node of the first element with no page chosen.
        currentNavigationElement = 0;
        currentMediaGroup = 0;
        currentPage = -1;

        opened = true;
    }

    /**
     * time is in milliseconds and is converted to seconds to match clip values. The offset is
     * measured from the current node's clipBegin. If the node ID has a '#' fragment, it is instead
     * measured from the first node in the group whose ID contains that fragment, so the offset can
     * span several nodes. Example: time 12500 with clipBegin 10 gives an offset of 2.5. The result
     * is null when there is no current element or node.
     */
    public Position getPosition(long time) {
        NavigationElement navigationElement = null;
        if (currentNavigationElement >= 0 && currentNavigationElement < navSpineParse.navigationSpine.size()) {
            navigationElement = navSpineParse.navigationSpine.get(currentNavigationElement);
        }

        Node node = null;
        if (smilParser.mediaGroup.size() > currentMediaGroup) {
            node = smilParser.mediaGroup.get(currentMediaGroup);
        }

        if (navigationElement != null && node != null) {
            float offSet, fTime;
            fTime = (float) time / 1000;
            offSet = 0;
            String[] splitId = node.getNodeID().split("#");

            if (fTime > 0) {
                offSet = (fTime - node.clipBegin);
                if (splitId.length > 1) {
                    String nodeId = splitId[1];

                    for (Node element : smilParser.mediaGroup) {
                        if (element.getNodeID().contains(nodeId)) {
                            offSet = (fTime - element.clipBegin);
                            break;
                        }
                    }
                }
            }

            String reference = navigationElement.getSmilFile();
            if (splitId.length > 1) {
                reference += "#" + splitId[1];
            } else {
                reference = node.getNodeID();
            }

            if (type == Type.DTBOOK) {
                String textFile = node.getTextFilename() + "#" + node.getNodeID();
                if (node.getNodeID().contains("_")) {
                    textFile = "dtbook://local/" + textFile;
                }
                return new Position(textFile, node.getNodeID(), offSet, 0);
            }

            return new Position(reference, navigationElement.getElementID(), offSet, 0);
        }

        return null;
    }

    /**
     * Also moves the cursor to index when it is in range. Out-of-range indexes leave the cursor
     * untouched and return null.
     */
    public NavigationElement getNavigationElement(int index) {
        if (index >= 0 && index < navSpineParse.navigationSpine.size()) {
            currentNavigationElement = index;
            return navSpineParse.navigationSpine.get(currentNavigationElement);
        }

        return null;
    }

    /**
     * Steps forward to the next element whose level is at or above the given depth (level number
     * <= level) and takes its page. Example: levels 1,2,3,1 from index 0 with level 2 stop at
     * index 1. If nothing matches, the element index is restored, but currentMediaGroup stays
     * reset to 0.
     */
    public NavigationElement getNextNavigationElement(int level) {
        if (navSpineParse.navigationSpine.size() == 0) return null;
        int currentNavElement = currentNavigationElement;
        int currentPageTemp;
        currentMediaGroup = 0;

        while ((currentNavigationElement + 1) < navSpineParse.navigationSpine.size()) {
            currentNavigationElement++;
            NavigationElement navElement = navSpineParse.navigationSpine.get(currentNavigationElement);
            if (navElement.level <= level) {
                currentPageTemp = navElement.page;
                currentPage = currentPageTemp;
                return navElement;
            }
        }
        currentNavigationElement = currentNavElement;
        return null;
    }

    /**
     * Within the first 5000 ms of playback it always steps back at least one element. Later it
     * steps back only while the current element is deeper than level, so a matching current
     * element is returned itself, which restarts that section. If the loop reaches the start
     * without a match, the first element is returned with no page chosen.
     */
    public NavigationElement getPreviousNavigationElement(int level, long time) {
        if (navSpineParse.navigationSpine.size() == 0) return null;
        currentMediaGroup = 0;
        while (currentNavigationElement > 0) {
            NavigationElement curElement = navSpineParse.navigationSpine.get(currentNavigationElement);
            if (time < 5000) {
                currentNavigationElement--;
            } else {
                if (curElement.level > level) {
                    currentNavigationElement--;
                }
            }
            NavigationElement navElement = navSpineParse.navigationSpine.get(currentNavigationElement);
            if (navElement.level <= level) {
                currentPage = navElement.page;
                return navElement;
            }
        }
        currentPage = -1;
        currentNavigationElement = 0;
        return navSpineParse.navigationSpine.get(currentNavigationElement);
    }

    /**
     * Moves the cursor and loads the element's group. The returned Node is the group's own object,
     * not a copy, so changing it changes the loaded group.
     */
    public Node getNode(int navigationElement, int mediaElement, boolean forceNew) {
        currentNavigationElement = navigationElement;
        currentMediaGroup = mediaElement;
        NavigationElement navigationEle = getNavigationElement(navigationElement);
        if (navigationEle != null) {
            currentPage = navigationEle.page;
        }

        verifyNode(navigationElement);

        if (smilParser.mediaGroup != null && smilParser.mediaGroup.size() > mediaElement) {
            return smilParser.mediaGroup.get(mediaElement);
        }
        return null;
    }

    /**
     * Finds the first element whose ID matches the position's reference. For DTBOOK, only the part
     * before the first '_' is compared, and the node is then chosen by an exact ID match. If no
     * element matches, the cursor resets to the book's first node.
     */
    public Node getNodeFromPosition(Position position) {
        if (position == null) {
            return null;
        }
        if (navSpineParse.navigationSpine.size() == 0) return null;
        currentNavigationElement = -1;
        currentMediaGroup = 0;
        do {
            currentNavigationElement++;
            NavigationElement navElement = navSpineParse.navigationSpine.get(currentNavigationElement);

            boolean isPositionMatch;
            if (type != Type.DTBOOK) {
                isPositionMatch = navElement.getElementID().equals(position.getReference());
            } else {
                String[] split = position.getReference().split("_");
                isPositionMatch = navElement.getElementID().equals(split[0]);
            }

            if (isPositionMatch) {
                verifyNode(currentNavigationElement);
                currentPage = navElement.page;
                if (smilParser.mediaGroup == null) {
                    return null;
                }
                if (type == Type.DTBOOK) {
                    int count = 0;
                    for (Node element : smilParser.mediaGroup) {
                        if (element.getNodeID().equals(position.getReference())) {
                            currentMediaGroup = count;
                            return element;
                        }
                        count++;
                    }
                }
                // Offsets are measured from the first node whose ID matches the URI fragment, and
                // nodes are skipped until the offset falls inside one. Example: matching nodes
                // 10-14 and 14-20 with offset 6: the first node spans only 4 seconds, so the
                // second node is returned with clipBegin 16.
                float globalTimeOffSet = -1;
                for (int i = 0; i < smilParser.mediaGroup.size(); i++) {
                    currentMediaGroup = i;
                    // A copy is taken so the clipBegin shift does not alter the loaded group.
                    Node node = new Node(smilParser.mediaGroup.get(i));


                    String[] uriSegments = position.getUri().split("#");
                    if (navElement.smilFile.equals(uriSegments[0]) && uriSegments.length > 1) {

                        String[] nodeIdArray = node.nodeID.split("#");
                        List<String> nodeIdList = Arrays.asList(nodeIdArray);

                        if (nodeIdList.contains(uriSegments[1])) {

                            if (position.getTimeOffset() != 0) {
                                if (globalTimeOffSet == -1) {
                                    globalTimeOffSet = node.clipBegin;
                                }

                                if (node.clipEnd - globalTimeOffSet > position.getTimeOffset()) {
                                    node.clipBegin = globalTimeOffSet + position.getTimeOffset();
                                } else {
                                    continue;
                                }

                            }

                            return node;
                        }
                    }
                }
                // Fallback when no node matches: the first node is returned only if the group
                // holds more than one node. This node is the shared one, and its clipBegin is
                // overwritten when it has no audio file.
                currentMediaGroup = 0;
                if (smilParser.mediaGroup != null && smilParser.mediaGroup.size() > 1) {
                    Node node = smilParser.mediaGroup.get(currentMediaGroup);
                    if (TextUtils.isEmpty(node.getAudioFilename())) {
                        node.clipBegin = position.getTimeOffset();
                    }
                    return node;
                }

                return null;
            }
        } while ((currentNavigationElement + 1) < navSpineParse.navigationSpine.size());

        currentNavigationElement = 0;
        currentPage = -1;

        Node node = getNode(0, currentMediaGroup);
        return node;
    }

    /**
     * If a group is already loaded and large enough, it is read without checking that it belongs
     * to currentNavigationElement. verifyNode runs only when that read would fall outside the
     * group. An index that is still out of range after loading is caught, and null is returned.
     */
    public Node getCurrentNode() {
        if ((smilParser.mediaGroup != null && smilParser.mediaGroup.size() > currentMediaGroup)
                || verifyNode(currentNavigationElement)) {
            try {
                return smilParser.mediaGroup.get(currentMediaGroup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Maps a time on the book-wide scale built by getBookParseInfo to a node. The element chosen
     * is the first whose span contains time, with both ends included. Inside it, node start times
     * are added up from clip lengths, and the returned node begins at the matching point. Example:
     * an element starting at 100 with nodes of length 4 and 6, at time 107, gives the second node
     * with clipBegin moved on by 3. currentMediaGroup is set to the returned node's index.
     */
    public Node getNodeFromTime(long time, ParseInfo parseInfo) {
        if (parseInfo.getParseTimes().isEmpty()) {
            return null;
        }

        double timeOffSet = 0;
        int indexOf = -1;

        for (int i = 0; i < parseInfo.getParseTimes().size(); i++) {
            ParseTime item = parseInfo.getParseTimes().get(i);
            if (time >= item.getStartTime() && time <= (item.getStartTime() + item.getDuration())) {
                timeOffSet = item.getStartTime();
                indexOf = i;
                break;
            }
        }
        if (indexOf == -1) {
            return null;
        }
        // Parse times are indexed in step with navigation elements, so the matching time index is
        // also the element index.
        currentNavigationElement = indexOf;
        verifyNode(indexOf);
        if (smilParser.mediaGroup != null) {
            for (int i = 0; i < smilParser.mediaGroup.size(); i++) {

                double endTimeNode = timeOffSet + smilParser.mediaGroup.get(i).clipEnd - smilParser.mediaGroup.get(i).clipBegin;
                if (timeOffSet <= time && endTimeNode >= time) {

                    Node node = new Node(smilParser.mediaGroup.get(i));
                    node.clipBegin = (float) (node.clipBegin + (time - timeOffSet));
                    currentMediaGroup = i;
                    return node;
                }
                timeOffSet = endTimeNode;
            }
        }
        return null;
    }

    public Node getNextNode() {
        return getNextNode(false);
    }


    /**
     * Steps back one node. From an element's first node it moves to the last node of the previous
     * element; at the book's first node it stays there. For COMIC, a node whose last '#' part
     * equals a navigation element id is skipped by stepping back again, except at the book's
     * first node.
     */
    public Node getPreviousNode() {
        // The current element's group is reloaded first so the decrement works on the right node
        // list.
        verifyNode(currentNavigationElement);
        currentMediaGroup--;
        if (currentMediaGroup < 0) {
            currentMediaGroup = 0;
            if (currentNavigationElement != 0) {
                currentNavigationElement--;
                verifyNode(currentNavigationElement);
                if (smilParser.mediaGroup != null && smilParser.mediaGroup.size() > 0) {
                    // Moving back across an element boundary lands on the previous element's last
                    // node.
                    currentMediaGroup = smilParser.mediaGroup.size() - 1;
                }
            }
        }

        if (smilParser.mediaGroup == null) {
            return null;
        }
        if (smilParser.mediaGroup.size() <= currentMediaGroup) {
            return null;
        }

        if (getType().equals(Type.COMIC)) {
            String[] split = smilParser.mediaGroup.get(currentMediaGroup).getNodeID().split("#");
            String id = split[split.length - 1];
            List<NavigationElement> navigationElements = getNavigationElements();

            for (NavigationElement e : navigationElements) {
                if (e.getElementID().equals(id)
                        && (currentNavigationElement != 0 || currentMediaGroup != 0)) {
                    // Recursion steps back again past COMIC nodes that mark a navigation element.
                    // The start-of-book check keeps it from recursing forever at index 0,0.
                    return getPreviousNode();
                }
            }
        }

        return smilParser.mediaGroup.get(currentMediaGroup);

    }

    /**
     * The first six constants are treated as heading levels 1-6 (ordinal plus one), and ANY is
     * treated as level 6. Higher ordinals dispatch to sentence, page or time skips, where time is
     * the playback position in milliseconds. Other constants give null. After a level jump, the
     * first node of the element reached is returned.
     */
    public Node getNextNode(Navigation type, long time) {
        if (type != null) {
            int navigationLevel = type.ordinal() + 1;
            Navigation navigationType = type;
            if (navigationType == Navigation.ANY) {
                navigationLevel = 6;
            }

            if (navigationLevel > 6) {
                switch (navigationType) {

                    case SENTENCE:
                        return getNextNode();

                    case PAGE:

                        return getNextPage();

                    case SKIP_15_SECONDS:

                        return getNodeForward(TimeUnit.SECONDS.toMillis(15), time);

                    case SKIP_30_SECONDS:

                        return getNodeForward(TimeUnit.SECONDS.toMillis(30), time);

                    case SKIP_2_MINUTES:

                        return getNodeForward(TimeUnit.MINUTES.toMillis(2), time);


                }
            } else {
                // The element's result is ignored. When no later element matches, the cursor stays
                // put with currentMediaGroup reset, so the current element's first node comes
                // back.
                getNextNavigationElement(navigationLevel);
                return getCurrentNodeInternal();
            }
        }
        return null;
    }


    /**
     * Mirrors getNextNode(Navigation, long). time also feeds the 5-second rule in
     * getPreviousNavigationElement.
     */
    public Node getPreviousNode(Navigation type, long time) {
        if (type != null) {
            int navigationLevel = type.ordinal() + 1;
            Navigation navigationType = type;
            if (navigationType == Navigation.ANY) {
                navigationLevel = 6;
            }

            if (navigationLevel > 6) {
                switch (navigationType) {


                    case SENTENCE:

                        return getPreviousNode();

                    case PAGE:

                        return getPreviousPage();


                    case SKIP_15_SECONDS:

                        return getNodeBackward(TimeUnit.SECONDS.toMillis(15), time);

                    case SKIP_30_SECONDS:

                        return getNodeBackward(TimeUnit.SECONDS.toMillis(30), time);

                    case SKIP_2_MINUTES:

                        return getNodeBackward(TimeUnit.MINUTES.toMillis(2), time);


                }
            } else {
                getPreviousNavigationElement(navigationLevel, time);
                return getCurrentNodeInternal();
            }
        }
        return null;
    }

    /**
     * The page is synced to the current element before stepping. The result is null on the last
     * page, and the page index is then left unchanged.
     */
    public Node getNextPage() {
        updatePageNumber();
        if (currentPage < navSpineParse.pageSpine.size() - 1) {
            currentPage++;
            return getNodeFromPage(currentPage);
        }
        return null;
    }

    /**
     * The result is null on page 0 or when no page can be chosen.
     */
    public Node getPreviousPage() {
        updatePageNumber();
        if (currentPage > 0) {
            currentPage--;
            return getNodeFromPage(currentPage);
        }
        return null;
    }


    /**
     * Builds a book-wide timeline in seconds, using a separate SmilParser so the shared cursor and
     * loaded group stay untouched. Each element's start is the running total of earlier durations.
     * Example: durations 30, 45, 20 give starts 0, 30, 75. The result is null if the book is
     * disposed part way through.
     */
    public ParseInfo getBookParseInfo() {
        ParseInfo parseInfo = new ParseInfo();
        parseInfo.parseTimes = new ArrayList<>();
        parseInfo.smilLookupMap = new HashMap<>();

        float totalDuration = 0;
        float groupDuration = 0;

        List<NavigationElement> navigationElements = getNavigationElements();

        int navSize = navigationElements.size();
        SmilParser smilParser = new SmilParser(context, documentParser);
        int groupSize;
        for (int x = 0; x < navSize; x++) {
            if (isDisposed()) {
                return null;
            }
            smilParser.getMediaGroupForNavSpineElement(bookData, navSpineParse, x, false);
            groupDuration = 0;
            groupSize = smilParser.mediaGroup.size();

            for (int y = 0; y < groupSize; y++) {
                Node node = smilParser.mediaGroup.get(y);

                // The first node seen with a given text reference wins, and later duplicates keep
                // that first element and node position. Null references are looked up but never
                // stored.
                SmilLookup smilLookup = parseInfo.smilLookupMap.get(node.textReference);

                if (smilLookup == null) {
                    smilLookup = new SmilLookup();
                    smilLookup.navigationElementOffset = x;
                    smilLookup.nodeOffset = y;

                    if (node.textReference != null) {
                        parseInfo.smilLookupMap.put(node.textReference, smilLookup);
                    }
                }

                // Only nodes with a non-empty audio file add to an element's duration.
                if (node.audioFilename != null && node.audioFilename.length() > 0) {
                    groupDuration += (node.clipEnd - node.clipBegin);
                }
            }
            ParseTime parseTime = new ParseTime(totalDuration, groupDuration);
            totalDuration += groupDuration;

            parseInfo.parseTimes.add(parseTime);
        }

        return parseInfo;
    }

    /**
     * Resolves a '/'-separated path relative to the current directory one folder at a time.
     * Example: "audio/ch1.mp3" looks up folder "audio", then "ch1.mp3" inside it. The result is
     * null as soon as a folder is missing or filename is null.
     */
    private IFile getFile(String filename) {
        if (filename != null) {
            IFile currentDirectory = directory;

            if (filename.contains("/")) {
                String[] segments = filename.split("/");

                for (int offset = 0; offset < segments.length - 1; offset++) {
                    if (currentDirectory == null) {
                        return null;
                    }

                    currentDirectory = currentDirectory.findFile(segments[offset]);
                }

                filename = segments[segments.length - 1];
            }

            if (currentDirectory == null) {
                return null;
            }

            return currentDirectory.findFile(filename);
        }

        return null;
    }

    public IFile getAudioFile(Node node) {
        if (node != null) {
            return getFile(node.getAudioFilename());
        } else {
            return null;
        }
    }

    public IFile getTextFile(Node node) {
        if (node != null) {
            return getFile(node.getTextFilename());
        } else {
            return null;
        }
    }

    public IFile getCurrentTextFile() {
        Node node = getCurrentNode();
        return getTextFile(node);
    }

    /**
     * Sum, in seconds, of the clip lengths of nodes before the current one in the loaded group.
     * Nodes without an audio file are not counted. Example: earlier nodes of 4 s (with audio) and
     * 3 s (without audio) give 4.
     */
    public double getCurrentRelativePlayBackTime() {
        double playBackTime = 0;
        for (int i = 0; i < currentMediaGroup; i++) {
            if (smilParser.mediaGroup.size() > 0 && smilParser.mediaGroup.size() > i) {
                if (smilParser.mediaGroup.get(i) != null) {
                    Node node = smilParser.mediaGroup.get(i);
                    if (node.audioFilename != null && !node.audioFilename.isEmpty()
                            && node.audioFilename.length() > 0) {
                        playBackTime += (node.clipEnd - node.clipBegin);
                    }
                }
            }
        }
        return playBackTime;
    }

    public Node getNode(int navigationElement, int mediaElement) {
        return getNode(navigationElement, mediaElement, false);
    }

    /**
     * Uses the index built by getBookParseInfo. Like getNode, this moves the cursor.
     */
    public Node getNodeById(String textReference, ParseInfo parseInfo) {
        if (parseInfo != null) {
            SmilLookup smilLookup = parseInfo.getSmilLookups().get(textReference);
            if (smilLookup != null) {
                return getNode(smilLookup.getNavigationElementOffset(),
                        smilLookup.getNodeOffset());
            }
        }

        return null;
    }

    /**
     * Reloads the current element's group before reading, unlike getCurrentNode, which may reuse a
     * group already in place.
     */
    private Node getCurrentNodeInternal() {
        verifyNode(currentNavigationElement);
        return getCurrentNode();
    }

    /**
     * Each 'a' element in discinfo.html becomes a volume. Its text is the name, and its href with
     * a leading "./" and the last path segment removed is the folder. Example: "./vol1/ncc.html"
     * gives "vol1". Parse or read errors are printed, and the volumes found so far are returned.
     */
    private List<Volume> getVolumesInternal() {

        if (getType() == Type.MULTI_VOLUME_DAISY_2) {
            List<Volume> volumes = new ArrayList<>();

            XPath xpath = XPathFactory.newInstance().newXPath();

            String expression = "//*[name() = 'a']";
            IFile disclinfoFile = directory.findFile("discinfo.html");
            if (disclinfoFile != null && disclinfoFile.exists()) {
                try (InputStream in = disclinfoFile.getInputStream(context)) {
                    NodeList nodes = (NodeList) xpath.evaluate(expression, new InputSource(in),
                            XPathConstants.NODESET);
                    for (int i = 0; i < nodes.getLength(); i++) {
                        org.w3c.dom.Node node = nodes.item(i);
                        String name = node.getTextContent();

                        String directoryName = node.getAttributes().getNamedItem("href").getNodeValue();
                        if (directoryName.startsWith("./")) {
                            directoryName = directoryName.substring(2);
                        }
                        directoryName = directoryName.substring(0, directoryName.lastIndexOf("/"));

                        volumes.add(new Volume(name, directoryName));
                    }
                } catch (XPathExpressionException | IOException e) {
                    e.printStackTrace();
                }

            }

            return volumes;
        }

        return null;
    }

    /**
     * Check order matters. epub wins over the comic flag, and the ncc.xml name test must precede
     * the generic xml test, which would otherwise catch it as DTBOOK. A null extension or name
     * falls through to UNSUPPORTED.
     */
    private Type getTypeInternal() {

        IFile entryPoint = getEntryPoint();
        if (entryPoint != null) {
            String entryPointExtension = entryPoint.getExtension();
            String entryPointFileName = entryPoint.getName();

            if (entryPointExtension != null && entryPointFileName != null) {

                if (entryPointExtension.equals("epub")) {
                    return Type.E_PUB;
                }

                if (isComic) {
                    return Type.COMIC;
                }

                if (entryPointExtension.equals("ncx")) {
                    return Type.DAISY_3;
                }

                if (entryPointFileName.equals("ncc.xml") || entryPointFileName.equals("ncc.html")) {
                    return Type.DAISY_2;
                }

                if (entryPointFileName.equals("discinfo.html")) {
                    return Type.MULTI_VOLUME_DAISY_2;
                }

                if ("xml".equals(entryPointExtension)) {
                    return Type.DTBOOK;
                }
            }
        }

        return Type.UNSUPPORTED;
    }

    /**
     * Preference order is discinfo.html, then ncc.xml, then ncc.html, then a recursive search.
     * ncc.html is tried only when ncc.xml is not found at all. An ncc.xml entry that exists but is
     * not a usable file goes straight to the search.
     */
    private IFile getEntryPointInternal() {

        IFile entryPoint = directory.findFile("discinfo.html");

        if (entryPoint == null || !entryPoint.exists() || !entryPoint.isFile()) {
            entryPoint = directory.findFile("ncc.xml");
            if (entryPoint == null) {
                entryPoint = directory.findFile("ncc.html");
            }
            if (entryPoint == null || !entryPoint.exists() || !entryPoint.isFile()) {
                entryPoint = findEntryPoint(directory);
            }
        }

        return entryPoint;
    }

    /**
     * Depth-first over listFiles order. An ncx or epub file is returned at once, and a subfolder's
     * result is also returned at once. An xml file is only remembered, with the last one seen in
     * this folder kept, so it is returned just when nothing better turns up.
     */
    private IFile findEntryPoint(IFile folder) {
        IFile entryFile = null;
        for (IFile file : folder.listFiles()) {
            if (file.isFile()) {
                String currentExtension = file.getExtension();
                if (currentExtension != null && (currentExtension.equals("ncx") ||
                        currentExtension.equals("epub"))) {

                    String currentName = file.getName();
                    if (currentName != null) {
                        return folder.findFile(currentName);
                    }
                }

                if (currentExtension != null && currentExtension.equals("xml") && file.getName() != null) {
                    entryFile = file;
                }
            } else {
                IFile foundFile = findEntryPoint(file);
                if (foundFile != null) {
                    return foundFile;
                }
            }
        }

        return entryFile;
    }

    /**
     * Offers ANY, then the constants in declaration order up to and including maxNavigationLevel,
     * then SENTENCE. PAGE is added when pages exist, and time skips when the current node has
     * audio. The 15-second skip is added only when BuildFlavor.isTibi() is true.
     */
    private List<Navigation> getNavigationListInternal() {
        List<Navigation> navigationLevels = new ArrayList<>();

        navigationLevels.add(Navigation.ANY);

        for (Navigation navigation : Navigation.values()) {
            navigationLevels.add(navigation);

            if (navigation == maxNavigationLevel) {
                break;
            }
        }

        navigationLevels.add(Navigation.SENTENCE);

        if (getNavigationPageElements() != null && !getNavigationPageElements().isEmpty()) {
            navigationLevels.add(Navigation.PAGE);
        }

        Node currentMediaElement = getCurrentNodeInternal();
        if (currentMediaElement != null && currentMediaElement.getAudioFilename() != null) {
            if (BuildFlavor.isTibi()) {
                navigationLevels.add(Navigation.SKIP_15_SECONDS);
            }
            navigationLevels.add(Navigation.SKIP_30_SECONDS);
            navigationLevels.add(Navigation.SKIP_2_MINUTES);
        }

        return navigationLevels;
    }

    /**
     * Returns true on the last node of the last element, and also whenever the parser state is
     * missing, so callers treat an unopened book as finished.
     */
    public boolean isLastNode() {
        if (smilParser != null && smilParser.mediaGroup != null
                && navSpineParse != null && navSpineParse.navigationSpine != null) {
            if ((currentMediaGroup + 1) >= smilParser.mediaGroup.size()
                    && (currentNavigationElement + 1) >= navSpineParse.navigationSpine.size()) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Advances one node, moving to the next element's first node at a group's end. At the end of
     * the book it clamps to the last element and the last node of the loaded group, so repeated
     * calls keep returning that node.
     */
    private Node getNextNode(boolean isFirstTry) {

        currentMediaGroup++;
        if (currentMediaGroup >= smilParser.mediaGroup.size()) {
            currentNavigationElement++;
            if (currentNavigationElement >= navSpineParse.navigationSpine.size()) {
                currentNavigationElement = navSpineParse.navigationSpine.size()-1;
                currentMediaGroup = smilParser.mediaGroup.size()-1;
            } else {
                verifyNode(currentNavigationElement);
                currentMediaGroup = 0;
            }
        }

        if (smilParser.mediaGroup == null) {
            return null;
        }
        if (smilParser.mediaGroup.size() <= currentMediaGroup) {
            return null;
        }

        return smilParser.mediaGroup.get(currentMediaGroup);
    }

    /**
     * Jumps to a page: picks its linked element, loads that element's group, and returns the first
     * node whose '#'-separated ID parts include the page's SMIL reference, or the group's first
     * node otherwise. With an empty group, the result is null.
     */
    public Node getNodeFromPage(int page) {
        currentPage = page;
        NavigationPageElement navigationPageElement =
                navSpineParse.pageSpine.get(page);

        // An unlinked DAISY 3 page is searched for. The search starts from the element linked to
        // the nearest earlier linked page (indexes page-1 down to 1), or from element 0. It first
        // matches element references, then node IDs. A link found is stored on the page, so later
        // jumps skip the search.
        if (navigationPageElement.navSpineElement == -1 &&
                bookData.getType() == Type.DAISY_3) {
            int startIndex = 0;
            if (navSpineParse.pageSpine.size() > 0) {
                for (int i = page - 1; i > 0; i--) {
                    // The search can load many groups, so it checks the dispose flag and returns
                    // null as soon as the book is disposed.
                    if(isDisposed()){
                        return null;
                    }
                    NavigationPageElement pageBefore = navSpineParse.pageSpine.get(i);
                    if (pageBefore.navSpineElement != -1) {
                        startIndex = pageBefore.navSpineElement;
                        break;
                    }
                }

                for (int i = startIndex; i < navSpineParse.navigationSpine.size(); i++) {
                    if(isDisposed()){
                        return null;
                    }
                    NavigationElement navigationElement =
                            navSpineParse.navigationSpine.get(i);

                    if (navigationElement.smilReference.equals(
                            navigationPageElement.getSmilReference())) {

                        navigationPageElement.navSpineElement = i;
                        break;
                    }
                }

                if (navigationPageElement.navSpineElement == -1) {
                    for (int i = startIndex; i < navSpineParse.navigationSpine.size(); i++) {
                        if(isDisposed()){
                            return null;
                        }
                        verifyNode(i);

                        for (int groupIndex = 0; groupIndex < smilParser.mediaGroup.size(); groupIndex++) {
                            if(isDisposed()){
                                return null;
                            }
                            String[] nodeIds = smilParser.mediaGroup.get(groupIndex).nodeID.split("#");
                            List<String> nodeIdList = Arrays.asList(nodeIds);

                            boolean contains = nodeIdList.contains(
                                    navigationPageElement.smilReference);
                            if (contains) {
                                navigationPageElement.navSpineElement = i;
                                break;
                            }
                        }

                        if (navigationPageElement.navSpineElement != -1) {
                            break;
                        }
                    }
                }
            }
        }

        // If no link was found, the jump falls back to the first element.
        currentNavigationElement = navigationPageElement.navSpineElement;
        if (currentNavigationElement < 0) currentNavigationElement = 0;
        verifyNode(currentNavigationElement);
        int size = smilParser.mediaGroup.size();
        if (size > 0) {
            for (int x = 0; x < size; x++) {
                currentMediaGroup = x;
                Node node = smilParser.mediaGroup.get(x);

                if ((node.nodeID != null || !node.nodeID.isEmpty()) && node.nodeID.length() > 0) {

                    String[] nodeIds = node.nodeID.split("#");
                    List<String> nodeIdList = Arrays.asList(nodeIds);

                    boolean match = nodeIdList.contains(navigationPageElement.smilReference);
                    if (match) {
                        return node;
                    }
                }

            }

            currentMediaGroup = 0;
            return smilParser.mediaGroup.get(currentMediaGroup);
        }
        currentMediaGroup = 0;
        return null;
    }

    private Node searchNode(String file, String reference) {
        int currentPageTemp;
        String pageNodeId = file;
        if ((reference != null || !reference.isEmpty()) && reference.length() > 0) {
            pageNodeId += "#" + reference;
        }

        if (navSpineParse.navigationSpine.size() == 0) {
            return null;
        }

        currentNavigationElement = -1;
        do {
            currentNavigationElement++;
            verifyNode(currentNavigationElement);
            if (smilParser.mediaGroup == null) {
                continue;
            }
            for (int x = 0; x < smilParser.mediaGroup.size(); x++) {
                currentMediaGroup = x;
                Node node = smilParser.mediaGroup.get(x);

                String nodeTextFilename = node.textFilename;
                if (nodeTextFilename != null || !nodeTextFilename.isEmpty()) {
                    if ((node.textReference != null || node.textReference.isEmpty())
                            && node.textReference.length() > 0) {
                        nodeTextFilename += "#" + node.textReference;
                    }
                    if (nodeTextFilename.equals(pageNodeId)) {
                        currentPageTemp = Objects.requireNonNull(getNavigationElement(currentNavigationElement)).page;
                        currentPage = currentPageTemp;
                        return node;
                    }
                }
            }
        } while (currentNavigationElement < navSpineParse.navigationSpine.size() - 1);

        currentPage = -1;
        currentNavigationElement = 0;
        return null;
    }

    /**
     * Loads the nodes of element index into the shared smilParser.mediaGroup and returns the
     * parser's result. With an empty spine the group is cleared to null. Before open(), nothing
     * changes and false is returned.
     */
    private boolean verifyNode(int index) {
        if (navSpineParse != null) {
            if (navSpineParse.navigationSpine.size() > 0) {
                return smilParser.getMediaGroupForNavSpineElement(bookData, navSpineParse, index);
            }
            smilParser.mediaGroup = null;
        }
        return false;
    }

    /**
     * Brings currentPage up to the current element's page when unset or behind. A page already
     * ahead of it is kept. Example: element page 4 turns a current page of 2 into 4, but a current
     * page of 6 stays 6, so the next page is 7.
     */
    private void updatePageNumber() {
        int currentPageTemp;
        NavigationElement elem = navSpineParse.navigationSpine.get(currentNavigationElement);
        boolean flag = currentPage == -1;
        if (flag) {
            currentPageTemp = elem.page;
            currentPage = currentPageTemp;
        }
        flag = currentPage < elem.page;
        if (flag) {
            currentPageTemp = elem.page;
            currentPage = currentPageTemp;
        }
    }

    /**
     * maxLevel from the XML parse sets which levels getNavigationList offers.
     */
    private void buildNavigationSpineFromXML(IFile file) {
        navSpineParse = new NavigationSpineParser(context);
        navSpineParse.parseXML(file);
        maxNavigationLevel = Navigation.values()[navSpineParse.maxLevel - 1];
    }

    private void buildNavigationSpineFromNCC(IFile file) {
        navSpineParse = new NavigationSpineParser(context);
        navSpineParse.parseNCC(file);
        maxNavigationLevel = Navigation.values()[navSpineParse.maxLevel - 1];
    }

    /*
    * Returns a node starting the given number of milliseconds after the current playback time.
    * When the jump passes the end of the current node, the remaining time is carried over
    * into the following nodes.
    */
    public Node getNodeForward(long timeout, long currentTimeout) {
        // Works on a copy of the current node so the loaded group is not changed. The times are
        // converted from milliseconds to seconds to match clip values.
        Node currentNode = new Node(getCurrentNodeInternal());
        float fTimeout = ((float) timeout) / 1000f;
        float fCurrentTimeout = ((float) currentTimeout) / 1000f;

        float nodeTime = currentNode.clipEnd;
        float currentNodeDuration = nodeTime - fCurrentTimeout;

        // The jump stays inside the current node if it ends before clipEnd. Otherwise the time
        // left past clipEnd is carried over.
        if ((fCurrentTimeout + fTimeout) < nodeTime) {
            currentNode.clipBegin = fCurrentTimeout + fTimeout;
            return currentNode;

        } else {

            float toClipLeft = fTimeout - currentNodeDuration;
            // Example: at 12 s in a node ending at 20, a 15 s jump leaves 7 s. A next node of
            // 20-25 uses up 5 s, and a following node of 25-40 gets clipBegin 27.
            do {
                currentNode = new Node(getNextNode());
                if ((currentNode.clipBegin + toClipLeft) < currentNode.clipEnd) {
                    currentNode.clipBegin = currentNode.clipBegin + toClipLeft;
                    toClipLeft = 0;
                }else {

                    toClipLeft = toClipLeft - (currentNode.clipEnd - currentNode.clipBegin);
                }
            } while (toClipLeft > 0);

            return currentNode;
        }
    }

    /**
     * Backward counterpart of getNodeForward, also in seconds and on a copy. Example: at 12 s in a
     * node starting at 10, a 5 s jump leaves 3 s past that start. A previous node of 0-10 then
     * gets clipBegin 7.
     */
    public Node getNodeBackward(float timeout, float currentTimeout) {
        Node currentNode = new Node(getCurrentNodeInternal());
        float fTimeout = timeout / 1000f;
        float fCurrentTimeout = currentTimeout / 1000f;

        float nodeTime = currentNode.clipBegin;
        float currentNodeDuration = fCurrentTimeout - nodeTime;
        float toClip = fCurrentTimeout - fTimeout;

        // The target stays inside the current node when it lands after the node's clipBegin.
        if (toClip > nodeTime) {
            currentNode.clipBegin = toClip;

            return currentNode;

        } else {

            float toClipLeft = fTimeout - currentNodeDuration;
            // Each earlier node absorbs its full length until the time left fits inside one, which
            // then starts that far before its clipEnd.
            do {
                currentNode = new Node(getPreviousNode());
                if ((currentNode.clipEnd - toClipLeft) > currentNode.clipBegin) {
                    currentNode.clipBegin = currentNode.clipEnd - toClipLeft;
                    toClipLeft = 0;
                } else {
                    toClipLeft = toClipLeft - (currentNode.clipEnd - currentNode.clipBegin);
                }
            } while (toClipLeft > 0);

            return currentNode;
        }
    }
}
