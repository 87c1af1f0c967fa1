/*
 * Heading entry for navigation that keeps a fixed id and level, and passes its class and play
 * order to the inherited NavigableEntry setters.
 */
package be.jalrato.daisyonlineandroid.parser.models;

import be.jalrato.daisyonlineandroid.parser.util.TextUtil;

/**
 * Is a Navigable entry point and has a level
 */
public class Heading extends NavigableEntry {
    public final String id;
    public final int level;

    public Heading(final String id, final int level, final String clazz, final String playOrder) {
        this.id = id;
        this.level = level;
        this.setClazz(clazz);

        // An empty or non-numeric play order is ignored, so the inherited play order stays at its
        // default of 0.
        if (!TextUtil.isEmpty(playOrder))
            try {
                this.setPlayOrder(Integer.parseInt(playOrder));
            } catch(final NumberFormatException ignore) {

            }
    }
}
