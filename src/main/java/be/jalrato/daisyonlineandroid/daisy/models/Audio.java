/*
 * Immutable audio clip reference made of an id, a source and clip begin and end values. Source and
 * the clip values are public final fields and also have getters.
 */
package be.jalrato.daisyonlineandroid.daisy.models;

public class Audio {

    private final String id;
    public final String source;
    public final float clipBegin;
    public final float clipEnd;

    public Audio(String id, String source, float clipBegin, float clipEnd){
        this.id = id;
        this.source = source;
        this.clipBegin = clipBegin;
        this.clipEnd = clipEnd;
    }

    public float getClipBegin() {
        return clipBegin;
    }

    public float getClipEnd() {
        return clipEnd;
    }

    public String getId() {
        return id;
    }

    public String getSource() {
        return source;
    }
}
