/*
 * Navigable entry for a heading with an id and a numeric level. The constructor parses its third
 * argument as the integer play order and keeps the inherited default of 0 when that argument is
 * empty or not a number.
 */
package be.jalrato.daisyonlineandroid.daisy.models;

import android.text.TextUtils;

public class Heading extends NavigableEntry {

    private final String id;
    private final int level;

    public Heading(String id, int level, String playOrder) {
        this.id = id;
        this.level = level;

        if (TextUtils.isEmpty(playOrder)==false) {
            try {
                setPlayOrder(Integer.parseInt(playOrder));
            } catch (NumberFormatException e) {
                // nothing to do
            }
        }
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }
}
