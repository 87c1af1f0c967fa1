package be.jalrato.daisyonlineandroid.parser.models;

/**
 * In the Dtb SMIL file, each audio element points to an actual file.
 */
public class Audio {
    /**
     * Fields are public and mutable; PlaylistItem reads clipBegin and clipEnd directly.
     */
    public String id;
    public String source;
    public float clipBegin;
    public float clipEnd;

    public Audio(String id, String source, float clipBegin, float clipEnd) {
        this.id = id;
        this.source = source;
        this.clipBegin = clipBegin;
        this.clipEnd = clipEnd;
    }
}
