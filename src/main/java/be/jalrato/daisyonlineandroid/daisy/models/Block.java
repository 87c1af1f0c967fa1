/*
 * Navigable entry with a private id field that is exposed through a getter only.
 */
package be.jalrato.daisyonlineandroid.daisy.models;

public class Block extends NavigableEntry {
    private String id;

    public String getId() {
        return id;
    }
}
