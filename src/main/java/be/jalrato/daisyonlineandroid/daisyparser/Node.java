/*
 * Holds one playable unit of a DAISY book: a clip span in an audio file under a volume directory,
 * plus the text file and reference it is synchronised with. A node can be built empty, from a
 * type, from a volume directory, as a copy of another node, or from a PlaylistItem. The getters
 * turn clip times into milliseconds and join the audio path. Equality uses clip start, audio file
 * and node id, and every NULL-typed node equals every other.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import be.jalrato.daisyonlineandroid.parser.models.PlaylistItem;

import java.io.File;
import java.util.Objects;

/**
 * Indicates a single text-audio node.
 * We know how long this node is in the audio file.
 */
public class Node{
    /**
     * NULL marks a placeholder node; equals and hashCode treat all such nodes as the same value.
     */
    public enum Type{
        DEFAULT,
        PAGE_NUMBER,
        NOTE,
        NULL
    }

    public String nodeID;
    public String textID;
    public String parID;
    public String ttsText;
    public String audioID;

    //for the current node, what is it playing, from which file & starting when
    public float clipBegin;
    public float clipEnd;
    public String volumeDirectory;
    public String audioFilename;
    public String textFilename;
    public String textReference;

    public String nextTextReference;

    public Type type;

    public Node(){

    }

    /**
     * Copies every field except textID, parID and audioID, which stay null in the copy.
     */
    public Node(Node in){
        nodeID = in.nodeID;
        clipBegin = in.clipBegin;
        clipEnd = in.clipEnd;
        volumeDirectory = in.volumeDirectory;
        audioFilename = in.audioFilename;
        textFilename = in.textFilename;
        textReference = in.textReference;
        nextTextReference = in.nextTextReference;
        ttsText = in.ttsText;
        type = in.type;
    }

    /**
     * Returns null for a null item instead of throwing.
     */
    public static Node FromPlaylistItem (PlaylistItem playlistItem, String volumeDirectory){
        if(playlistItem != null){
            return new Node(playlistItem, volumeDirectory);
        } else{
            return null;
        }
    }

    private Node(PlaylistItem curItem, String volumeDirectory) {
        nodeID = curItem.getNodeId();
        clipBegin = curItem.getClipBegin();
        clipEnd = curItem.getClipEnd();
        this.volumeDirectory = volumeDirectory;
        audioFilename = curItem.getAudioFileName();
        textFilename = curItem.getTextFileName();
        textReference = curItem.getTextReference();
        nextTextReference = curItem.getNextTextReference();
        // An item that is neither a page nor a note leaves type null rather than DEFAULT.
        if (curItem.getType() == PlaylistItem.NODE_TYPE_PAGE) {
            type = Type.PAGE_NUMBER;
        } else if (curItem.getType() == PlaylistItem.NODE_TYPE_NOTE) {
            type = Type.NOTE;
        }
    }

    public Node(String volumeDirectory){
        this.volumeDirectory = volumeDirectory;
    }

    public Node(Type type) {
        this.type = type;
    }

    /**
     * Multiplies by 1000 and truncates, so a clipBegin of 12.3456 becomes 12345.
     */
    public long getClipBegin() {
        return (long)(clipBegin * 1000);
    }

    public long getClipEnd() {
        return (long)(clipEnd * 1000);
    }

    public String getAudioFilename() {
        return audioFilename;
    }

    public String getRelativeAudioFilePath(){
        if(audioFilename == null){
            return null;
        } else {
            // With volumeDirectory "vol1" and audioFilename "a.mp3" this gives "vol1/a.mp3" on
            // Android.
            return volumeDirectory + File.separatorChar + audioFilename;
        }
    }

    public String getTextFilename() {
        return textFilename;
    }

    public String getTextReference() {
        return textReference;
    }

    public String getNextTextReference() {
        return nextTextReference;
    }

    public String getNodeID() {
        return nodeID;
    }

    public String getTtsText() {
        return ttsText;
    }

    public Type getType() {
        return type;
    }

    public void setTtsText(String ttsText) {
        this.ttsText = ttsText;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Returns false when either file name is null, so two nodes without audio never count as
     * sharing a file.
     */
    public boolean shareSameAudioFile(Node other){
        return (other != null && audioFilename != null && audioFilename.equals(other.audioFilename));
    }

    public boolean shareSameTextFile(Node other) {
        return (other != null && textFilename != null && textFilename.equals(other.textFilename));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Node node = (Node) o;

        // Two NULL nodes are equal whatever their other fields hold; in every other case type is
        // not compared.
        if(node.type == Type.NULL && type == Type.NULL){
            return true;
        } else {
            return (Float.compare(node.clipBegin, clipBegin) == 0
                    && Objects.equals(audioFilename, node.audioFilename)
                    && Objects.equals(nodeID, node.nodeID));
        }
    }

    @Override
    public int hashCode() {
        // Agrees with equals: every NULL node hashes to the same value, the constant's ordinal 3.
        if (type == Type.NULL) {
            return Type.NULL.ordinal();
        }
        return Objects.hash(clipBegin, audioFilename, nodeID);
    }
}
