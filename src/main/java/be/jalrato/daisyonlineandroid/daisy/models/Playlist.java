/*
 * Holds an id, a duration and a mutable list of playlist items. The list starts empty and is
 * filled through getItems.
 */
package be.jalrato.daisyonlineandroid.daisy.models;

import java.util.ArrayList;
import java.util.List;

public class Playlist {

	private final String id;
	private final float duration;
	private final List<PlaylistItem> items = new ArrayList<>(0);

	public Playlist(String id, float duration) {
		this.id = id;
		this.duration = duration;
	}

	public float getDuration() {
		return duration;
	}

	public String getId() {
		return id;
	}

	public List<PlaylistItem> getItems() {
		return items;
	}
}
