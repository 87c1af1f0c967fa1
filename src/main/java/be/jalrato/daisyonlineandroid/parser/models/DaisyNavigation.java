package be.jalrato.daisyonlineandroid.parser.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An entire book with its entire structure of pages, headings ...
 */
public class DaisyNavigation {
    private final Heading[] headings;
    private final Page[] pages;
    private final Block[] blocks;
    private final Map<String, String> metaData;

    /**
     * The lists are copied into arrays here, so later additions to the builder do not show up in
     * this object. The metadata map is kept as the same instance.
     */
    public DaisyNavigation(final List<Heading> headings,
                           final List<Page> pages,
                           final List<Block> blocks,
                           final Map<String, String> metaData) {
        this.headings = headings.toArray(new Heading[]{});
        this.pages = pages.toArray(new Page[]{});
        this.blocks = blocks.toArray(new Block[]{});
        this.metaData = metaData;
    }

    /**
     * Get the heading based on the index in the headings array
     *
     * @param index index
     * @return The heading
     * @throws IndexOutOfBoundsException On invalid index
     */
    public Heading getHeading(final int index) throws IndexOutOfBoundsException {
        return headings[index];
    }

    /**
     * Count headings ...
     *
     * @return The count
     */
    public int getHeadingCount() {
        return headings.length;
    }

    /**
     * Get the page based on the index in the pages array
     *
     * @param index index
     * @return The page
     * @throws IndexOutOfBoundsException On invalid index
     */
    public Page getPage(final int index) throws IndexOutOfBoundsException {
        return pages[index];
    }

    /**
     * Count pages ...
     *
     * @return The count
     */
    public int getPageCount() {
        return pages.length;
    }

    /**
     * Get the block based on the index in the blocks array
     *
     * @param index index
     * @return The block
     * @throws IndexOutOfBoundsException On invalid index
     */
    public Block getBlock(final int index) throws IndexOutOfBoundsException {
        return blocks[index];
    }

    /**
     * Count blocks ...
     *
     * @return The count
     */
    public int getBlockCount() {
        return blocks.length;
    }

    /**
     * Get meta data belonging to the book
     *
     * @param key The key to get meta data of
     * @return The meta data
     */
    public String getMetaData(final String key) {
        // Keys are stored lower-cased by NavigationControl, so look up with a lower-case key such
        // as "dc:title". An absent key yields null.
        return this.metaData.get(key);
    }

    /**
     * Get the filenames of the SMIL files. This iterates through all of the headings and pages
     * to find the filename, saving non duplicates.
     *
     * @return The file names of all the smil files used by this book
     */
    public List<String> getSmilFiles() {
        // Headings are scanned first, then pages, so the list keeps first-seen order. Empty names
        // are skipped and repeats are dropped.
        final List<String> files = new ArrayList<>(0);
        for (final Heading heading : headings) {
            final String file = heading.getSmilFile();
            if (!file.isEmpty() && !files.contains(file)) {
                files.add(file);
            }
        }

        for (final Page page : pages) {
            final String file = page.getSmilFile();
            if (!file.isEmpty() && !files.contains(file)) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Get the highest navigation
     *
     * @return Highest level of the book
     */
    public Navigation getMaxLevel() {
        // Starts at 1 so a book with no headings reports LEVEL_1.
        int maxLevel = 1;

        for (final Heading heading : headings) {
            if (heading.level > maxLevel)
                maxLevel = heading.level;
        }

        // A level of N maps to ordinal N-1, e.g. level 3 gives LEVEL_3. This relies on LEVEL_1 to
        // LEVEL_6 being the first enum constants, in order.
        return Navigation.values()[maxLevel - 1];
    }

    /**
     * Get the Title of the book
     *
     * @return Title
     */
    public String getTitle() {
        // Returns "" rather than null when the key is missing.
        if (metaData.containsKey("dc:title"))
            return metaData.get("dc:title");

        return "";
    }

    /**
     * Get the Author of the book
     *
     * @return Author
     */
    public String getAuthor() {
        if (metaData.containsKey("dc:creator"))
            return metaData.get("dc:creator");

        return "";
    }

    /**
     * Get the Language of the book
     *
     * @return Language
     */
    public String getLanguage() {
        if (metaData.containsKey("dc:language"))
            return metaData.get("dc:language");

        return "";
    }
}
