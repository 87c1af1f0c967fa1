package be.jalrato.daisyonlineandroid.parser.models;

/**
 * For each text element of the Dtb SMIL, there is a text file.
 */
public class Text {
    /**
     * Package access; PlaylistItem reads these fields directly to derive file names and
     * references.
     */
    String id;
    String source;

    public Text(final String id, final String source) {
        this.id = id;
        this.source = source;
    }
}
