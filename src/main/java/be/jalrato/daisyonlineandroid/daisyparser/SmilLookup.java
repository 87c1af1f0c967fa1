package be.jalrato.daisyonlineandroid.daisyparser;

import java.io.Serializable;

/**
 * Both offsets are 0 until set.
 */
public class SmilLookup implements Serializable{
    int nodeOffset;
    int navigationElementOffset;

    /**
     *
     * @return the offset where the nodes are found
     */
    public int getNodeOffset() {
        return nodeOffset;
    }

    /**
     *
     * @return the offset where the navigation elements are found
     */
    public int getNavigationElementOffset() {
        return navigationElementOffset;
    }

    /**
     * Takes a boxed Integer, so passing null throws NullPointerException on unboxing.
     */
    public void setNodeOffset(Integer value) {
        this.nodeOffset = value;
    }

    public void setNavigationElementOffset(Integer value) {
        this.navigationElementOffset = value;
    }
}
