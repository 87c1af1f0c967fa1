/*
 * Records a point in a book: a URI, a text reference, a time offset and a character offset, all
 * fixed at construction. It also holds a millisecond time that callers may set later and that
 * stays 0 until then.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

public class Position {
    private int timeMs;
    private final String reference;
    private final String uri;
    private final float timeOffset;
    private final int charOffset;

    /**
     * Watch the argument order: uri comes first and textReference second.
     */
    public Position (String uri, String textReference, float timeOffset, int charOffset){
        this.reference = textReference;
        this.uri = uri;
        this.timeOffset = timeOffset;
        this.charOffset = charOffset;
    }

    public String getUri() {
        return uri;
    }

    public int getCharOffset() {
        return charOffset;
    }

    public String getReference() {
        return reference;
    }

    public float getTimeOffset() {
        return timeOffset;
    }

    public int getTimeMs() {
        return timeMs;
    }

    public void setTimeMs(int timeMs) {
        this.timeMs = timeMs;
    }
}
