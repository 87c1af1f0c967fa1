/*
 * Immutable, serializable pair of two integer offsets, a node offset and a navigation element
 * offset, fixed at construction and read only through the getters.
 */
package be.jalrato.daisyonlineandroid.parser.models;

import java.io.Serializable;

public class SmilLookup implements Serializable {
    final int nodeOffset;
    final int navigationElementOffset;

    public SmilLookup(final int nodeOffset, final int navigationElementOffset) {
        this.nodeOffset = nodeOffset;
        this.navigationElementOffset = navigationElementOffset;
    }

    public int getNodeOffset() {
        return nodeOffset;
    }

    public int getNavigationElementOffset() {
        return navigationElementOffset;
    }
}
