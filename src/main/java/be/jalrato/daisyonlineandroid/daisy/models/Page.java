/*
 * Navigable entry for a page marker; its second constructor argument is stored as the class.
 */
package be.jalrato.daisyonlineandroid.daisy.models;

public class Page extends NavigableEntry {

    private final String id;

    public Page(String id, String clazz) {
        this.id = id;
        setClazz(clazz);
    }

    public String getId() {
        return id;
    }
}
