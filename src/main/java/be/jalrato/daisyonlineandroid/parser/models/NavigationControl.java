package be.jalrato.daisyonlineandroid.parser.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to easily build a navigation structure by the SMIL parser and deliver it to the newly
 * created DaisyNavigation on request
 */
public class NavigationControl {
    /**
     * Collects parsed parts in order. getDaisyNavigation snapshots the lists but shares this map.
     */
    private final Map<String, String> metaData;
    private final List<Heading> headings;
    private final List<Page> pages;
    private final List<Block> blocks;

    public NavigationControl() {
        metaData = new HashMap<>();
        headings = new ArrayList<>(0);
        pages = new ArrayList<>(0);
        blocks = new ArrayList<>(0);
    }

    public void addHeading(final Heading heading) {
        headings.add(heading);
    }

    public void addPage(final Page page) {
        pages.add(page);
    }

    public void addBlock(final Block block) {
        blocks.add(block);
    }

    public void addMetaData(final String key, final String value) {
        // Keys are lower-cased, so "DC:Title" and "dc:title" collapse into one entry and the last
        // value wins. A null key throws.
        metaData.put(key.toLowerCase(), value);
    }

    /**
     * Create the new DaisyNavigation object
     *
     * @return The created DaisyNavigation object
     */
    public DaisyNavigation getDaisyNavigation() {
        return new DaisyNavigation(headings, pages, blocks, metaData);
    }
}
