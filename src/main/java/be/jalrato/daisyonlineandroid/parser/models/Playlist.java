/*
 * Tree node of a playlist: items holds child playlists or leaf items, and getPlayListItems
 * flattens them depth first into one list of leaves, built once and then reused.
 */
package be.jalrato.daisyonlineandroid.parser.models;

import be.jalrato.daisyonlineandroid.parser.interfaces.IPlayList;

import java.util.ArrayList;
import java.util.List;

/**
 * The Playlist item can have items of itself
 */
public class Playlist implements IPlayList {
    public final List<IPlayList> items;
    private List<PlaylistItem> allItems;
    public final String id;
    public final float duration;
    public final String smilFile;
    public final Playlist parent;

    public Playlist(final String id, final float duration, final String smilFile,
                    final Playlist parent) {
        this.items = new ArrayList<>(0);
        this.allItems = null;
        this.id = id;
        this.duration = duration;
        this.smilFile = smilFile;
        this.parent = parent;
    }

    @Override
    public List<PlaylistItem> getPlayListItems() {
        // Built on the first call only, so items added later are not reflected; call it once the
        // tree is complete. For example, items [leaf A, playlist P holding B and C] gives [A, B,
        // C].
        if (this.allItems == null) {
            this.allItems = new ArrayList<>(0);

            for (final IPlayList item : this.items) {
                this.allItems.addAll(item.getPlayListItems());
            }
        }

        return this.allItems;
    }
}
