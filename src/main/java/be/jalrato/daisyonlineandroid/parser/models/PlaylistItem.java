package be.jalrato.daisyonlineandroid.parser.models;

import be.jalrato.daisyonlineandroid.parser.interfaces.IPlayList;

import java.util.Collections;
import java.util.List;

/**
 * This is the leaf of the tree. A play list ends with a playlist item and can't have other
 * playlists.
 */
public class PlaylistItem implements IPlayList {
    public String id;
    public Text text;
    public Audio audio;
    public String nextTextReference;

    /**
     * Node type refers to the type of node.
     * It will either be referring to a page node, or a note node.
     */
    public int nodeType;
    public static int NODE_TYPE_PAGE = 1;
    public static int NODE_TYPE_NOTE = 2;

    /**
     * nodeType stays 0 until setType is called with a valid value.
     */
    public PlaylistItem(final String id, final Text text, final Audio audio) {
        this.id = id;
        this.text = text;
        this.audio = audio;
    }

    /**
     * Get beginning of the audio clip.
     *
     * @return The clip begin time, 0 without audio
     */
    public float getClipBegin() {
        return this.audio != null ? this.audio.clipBegin : 0;
    }

    /**
     * Get ending of the audio clip.
     *
     * @return The clip end time, 0 without audio
     */
    public float getClipEnd() {
        return this.audio != null ? this.audio.clipEnd : 0;
    }

    /**
     * Get the id of the node id
     *
     * @return The node id
     */
    public String getNodeId() {
        // Prefers "#" + text id, e.g. text id "t1" gives "#t1". It falls back to this item's own
        // id when there is no text or text id.
        return this.text != null && this.text.id != null
                ? "#" + this.text.id
                : this.id;
    }

    /**
     * Get the filename of the text file
     *
     * @return The text file name
     */
    public String getTextFileName() {
        // Keeps the part before '#', e.g. "ch1.html#p5" gives "ch1.html". Gives "" when there is
        // no text source.
        return this.text != null &&
                this.text.source != null &&
                !this.text.source.isEmpty()
                ? this.text.source.split("#")[0]
                : "";
    }

    /**
     * Get the filename of the audio file
     *
     * @return The audio file name
     */
    public String getAudioFileName() {
        return this.audio != null && this.audio.source != null
                ? this.audio.source
                : "";
    }

    /**
     * Set the text node reference of the next note item.
     *
     * @param nextTextReference The text node reference of the next item (if any), null otherwise.
     */
    public void setNextTextReference(String nextTextReference) {
        this.nextTextReference = nextTextReference;
    }
    /**
     * Get the text node reference of the next note item.
     *
     * @return The next text node reference.
     */
    public String getNextTextReference() {
        return nextTextReference;
    }

    /**
     * Get the reference part after '#' of the text source
     *
     * @return The reference
     */
    public String getTextReference() {
        // Expects a source of the form file#ref, e.g. "ch1.html#p5" gives "p5", because it reads
        // the element after '#'.
        return this.text != null &&
                this.text.source != null &&
                this.text.source.contains("#")
                ? this.text.source.split("#", -1)[1]
                : "";
    }

    /**
     * Sets the node type to page node or note node.
     * @param type The type of node. Acceptable values are PlaylistItem.NODE_TYPE_PAGE and
     *             PlaylistItem.NODE_TYPE_NOTE.
     * @return True if successfully set to either page or note node type. False if not a valid
     * type of node type.
     */
    public boolean setType(int type) {
        // Any other value leaves the current nodeType unchanged.
        if(type == NODE_TYPE_PAGE || type == NODE_TYPE_NOTE) {
            nodeType = type;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the type of node.
     * @return The nodes type. All types are documented in PlaylistItem.
     */
    public int getType() {
        return nodeType;
    }

    /**
     * Get the play list items, which is for a Item element "this"
     *
     * @return "this".
     */
    @Override
    public List<PlaylistItem> getPlayListItems() {
        // A leaf returns itself as a one-element, immutable list so that Playlist can flatten
        // mixed children.
        return Collections.singletonList(this);
    }
}
