/*
 * Turns the TOC navigation collections of the cached Telnetro model into a forest of TreeNode
 * headings, in two passes inside HeadingsBuilder. First a recursive walk flattens the items
 * depth-first, giving each a level. Then a single loop links that flat list into parents and
 * children. Any item equal to the cached current navigation item is flagged while flattening, and
 * during linking its node and all its ancestors are expanded. The controller keeps the roots and
 * the current node, hands both to the UIHandler in initialize, and posts a TelnetroLocatorEvent
 * when a heading is picked.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IHeadingController;
import be.jalrato.daisyonlineandroid.app.core.model.telnetro.TelnetroModel;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

import com.annimon.stream.Stream;
import com.telnetro.core.locator.SimpleLocatorData;
import com.telnetro.readingsystem.base.NavigationCollectionType;
import com.telnetro.readingsystem.base.ReaderPublicationNavigation;
import com.telnetro.readingsystem.base.ReaderPublicationNavigationCollection;
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the table-of-contents tree once, at construction, from the cached Telnetro model. It
 * marks the heading that matches the cached current navigation item.
 */
public class HeadingController extends BaseController implements IHeadingController {


    private final UIHandler uiHandler;
    private List<TreeNode<Heading>> headings;
    /**
     * Null when no heading matches the cached navigation item; initialize passes it to
     * renderPosition as it is.
     */
    private TreeNode<Heading> currentlyPlayingHeading;
    private ReaderPublicationNavigationItem currentNavItemData;

    public HeadingController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }


    public void initialize() {
        uiHandler.renderHeadings(headings);
        uiHandler.renderPosition(currentlyPlayingHeading);
    }

    @Override
    public void select(Heading heading) {
        SimpleLocatorData locator = heading.getLocator();

        // A heading without a locator posts nothing, but the reader view is still shown.
        if (locator != null) {
            RxBus.getInstance().post(new TelnetroLocatorEvent(locator));
        }
        uiHandler.renderReader();
    }

    private void init() {
        TelnetroModel telnetroModel = Cache.get(Key.TELNETRO_MODEL);
        // Without a cached current item this field stays null and no heading is flagged as
        // playing.
        if (Cache.get(Key.TELNETRO_CURRENT_NAV_ITEM) != null) {
            currentNavItemData = Cache.get(Key.TELNETRO_CURRENT_NAV_ITEM);
        }

        // currentlyPlayingHeading has not been assigned yet at this point, so the builder starts
        // from null and only a matching heading replaces it.
        HeadingsBuilder headingsBuilder = new HeadingsBuilder(
                currentlyPlayingHeading, currentNavItemData, telnetroModel.getNavigationData());

        headings = headingsBuilder.getHeadings();
        currentlyPlayingHeading = headingsBuilder.getCurrentlyPlayingHeading();
    }

    /**
     * Does all its work in the constructor; the getters only return what that build produced.
     */
    public static class HeadingsBuilder {

        private final List<TreeNode<Heading>> headings;
        private TreeNode<Heading> currentlyPlayingHeading;
        private final ReaderPublicationNavigationItem currentNavItemData;

        public HeadingsBuilder(TreeNode<Heading> currentlyPlayingHeading, ReaderPublicationNavigationItem currentNavItemData, ReaderPublicationNavigation telnetroPublicationNavigation) {
            this.currentNavItemData = currentNavItemData;
            this.currentlyPlayingHeading = currentlyPlayingHeading;

            // Flattening has to finish before buildTree runs, because the tree is derived purely
            // from the order and levels of the flat list.
            this.headings = buildTree(buildHeadings(telnetroPublicationNavigation));
        }

        public List<TreeNode<Heading>> getHeadings() {
            return headings;
        }

        public TreeNode<Heading> getCurrentlyPlayingHeading() {
            return currentlyPlayingHeading;
        }

        public ReaderPublicationNavigationItem getCurrentNavItemData() {
            return currentNavItemData;
        }

        private List<Heading> buildHeadings(ReaderPublicationNavigation telnetroPublicationNavigation) {
            ArrayList<Heading> headings = new ArrayList<>();
            // get table of contents from the telnetro publication navigation
            int level = 1;
            // Only collections of type TOC are used. If there are several, their items are
            // appended one after another and each restarts at level 1, so their top items all
            // become roots.
            List<ReaderPublicationNavigationCollection> collect = Stream.of(telnetroPublicationNavigation.getNavigationCollections())
                    .filter(aTelnetroPublicationNavigationCollection -> aTelnetroPublicationNavigationCollection.getType() == NavigationCollectionType.TOC)
                    .toList();
            for (ReaderPublicationNavigationCollection aTelnetroTOCPublicationNavigationCollectionData : collect) {
                headings.addAll(buildChildHeadings(aTelnetroTOCPublicationNavigationCollectionData.getChildren(), level, null));
            }
            return headings;
        }

        /**
         * Recursive method to build child headings
         */
        private List<Heading> buildChildHeadings(List<ReaderPublicationNavigationItem> telnetroPublicationNavigationItem, int level, String parentTitle) {
            List<Heading> headings = new ArrayList<>();

            // Produces a pre-order list: each item is followed at once by all its descendants, one
            // level deeper per generation. For example, an item whose child has a child of its own
            // yields levels 1, 2, 3 in that order.
            for (ReaderPublicationNavigationItem aTelnetroPublicationNavigationItemData : telnetroPublicationNavigationItem) {
                // create new heading out of the data
                Heading heading = new Heading(aTelnetroPublicationNavigationItemData.getId(),
                        aTelnetroPublicationNavigationItemData.getTextContent(),
                        0,
                        level,
                        aTelnetroPublicationNavigationItemData.getLocator());

                // Matching uses equals on the navigation items. If several items equal the current
                // one, each is flagged, and buildTree keeps the last of them as the current node.
                if (currentNavItemData != null && currentNavItemData.equals(aTelnetroPublicationNavigationItemData)){
                    heading.setCurrentlyPlaying(true);
                }

                headings.add(heading);
                if (!aTelnetroPublicationNavigationItemData.getChildren().isEmpty()) {
                    headings.addAll(buildChildHeadings(aTelnetroPublicationNavigationItemData.getChildren(), level + 1, aTelnetroPublicationNavigationItemData.getTextContent()));
                }
            }
            return headings;
        }

        /**
         * Relies on the pre-order from buildChildHeadings. A heading at the first root's level
         * becomes a new root. Any other heading goes under lastNode, under lastNode's parent, or
         * under the nearest ancestor with a lower level. For levels 1, 2, 3, 2, 1 (A to E): A is a
         * root, B goes under A, C under B, D climbs from C past B and lands under A, and E becomes
         * a second root.
         */
        private List<TreeNode<Heading>> buildTree(List<Heading> headingList) {
            List<TreeNode<Heading>> roots = new ArrayList<>();

            // lastLevel changes only when a root is added, so it always holds the root level,
            // while lastNode tracks the most recently placed node at any depth.
            int lastLevel = -1;
            TreeNode<Heading> lastNode = null;

            for (Heading aHeading : headingList) {

                if (roots.isEmpty() || aHeading.getLevel() == lastLevel) {
                    TreeNode<Heading> node = new TreeNode<>(aHeading);
                    roots.add(node);
                    lastLevel = aHeading.getLevel();
                    lastNode = node;

                    // A playing root is expanded on its own, since it has no ancestors to open.
                    if (aHeading.isCurrentlyPlaying()) {
                        node.setExpanded(true);
                        currentlyPlayingHeading = node;
                    }


                } else {
                    // create new child heading
                    TreeNode<Heading> childHeadingNode = new TreeNode<>(aHeading);

                    // check if we have a child of a certain item
                    if(aHeading.getLevel() > lastNode.getItem().getLevel()){
                        // this new item is a child of the last item
                        lastNode.addChild(childHeadingNode);
                        // The parent link is set explicitly because both the climbing loop and the
                        // expansion loop follow getParent.
                        childHeadingNode.setParent(lastNode);
                    } else if(aHeading.getLevel() == lastNode.getItem().getLevel()){
                        // this new item is a child of the parent of the last node
                        lastNode.getParent().addChild(childHeadingNode);
                        childHeadingNode.setParent(lastNode.getParent());
                    } else {

                        // Climbs until it reaches an ancestor with a strictly lower level; in the
                        // example, D (level 2) leaves C and B behind and stops at A.
                        while (lastNode.getItem().getLevel() >= childHeadingNode.getItem().getLevel()){
                            lastNode = lastNode.getParent();
                        }
                        childHeadingNode.setParent(lastNode);
                        lastNode.addChild(childHeadingNode);
                    }

                    if (aHeading.isCurrentlyPlaying()) {
                        // We expand all our parent nodes. In order to be able to display the currently active node
                        TreeNode<Heading> parent = childHeadingNode;
                        // Walks from the playing node up to its root, expanding each node on the
                        // way so the whole path is open in the tree.
                        while (parent != null){
                            parent.setExpanded(true);
                            parent = parent.getParent();
                        }
                        currentlyPlayingHeading = childHeadingNode;
                    }

                    // The new child becomes the reference point for the next heading, whatever its
                    // depth.
                    lastNode = childHeadingNode;

                }
            }
            return roots;
        }

    }

    /**
     * Implemented by the view: renderHeadings gets the root nodes, renderPosition gets the current
     * node (which may be null), and renderReader is called after every selection.
     */
    public interface UIHandler {
        void renderHeadings(List<TreeNode<Heading>> headings);

        void renderPosition(TreeNode<Heading>  node);
        void renderReader();
    }

    /**
     * select posts this only when the heading's locator is non-null.
     */
    public static class TelnetroLocatorEvent {
        public final SimpleLocatorData locatorData;

        public TelnetroLocatorEvent(SimpleLocatorData locatorData) {
            this.locatorData = locatorData;
        }

    }
}
