/*
 * Collects the headings, pages and blocks produced by a parse, each in its own list, in the order
 * the add methods are called.
 */
package be.jalrato.daisyonlineandroid.daisy.models;

import java.util.ArrayList;
import java.util.List;

public class NavigationControl {

    private final List<Heading> headings;
    private final List<Page> pages;
    private final List<Block> blocks;




    public NavigationControl() {
        headings = new ArrayList<>(0);
        pages = new ArrayList<>(0);
        this.blocks=new ArrayList<>(0);

    }

    public void addHeading(Heading heading) {
        headings.add(heading);
    }

    public void addPage(Page page) {
        pages.add(page);
    }

    public void addBlock(Block block){
        blocks.add(block);
    }

    /**
     * The getters return the live backing lists, so changes a caller makes to them show up here
     * too.
     */
    public List<Block> getBlocks() {
        return blocks;
    }

    public List<Heading> getHeadings() {
        return headings;
    }

    public List<Page> getPages() {
        return pages;
    }
}
