/*
 * Gives access to a list of PlaylistItem entries.
 */
package be.jalrato.daisyonlineandroid.parser.interfaces;

import be.jalrato.daisyonlineandroid.parser.models.PlaylistItem;

import java.util.List;

public interface IPlayList {

	public List<PlaylistItem> getPlayListItems();

}
