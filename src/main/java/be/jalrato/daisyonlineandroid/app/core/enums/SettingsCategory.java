/*
 * Settings sections, each with the string resource id of its title.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

public enum SettingsCategory {
	BOOKSHELF(R.string.label_bookshelf_settings_title),
	READER(R.string.label_daisy_player_settings_title),
	EPUB(R.string.label_epub_player_settings_title),
	DOWNLOADS(R.string.label_download_settings_title);

	private final int name;

	SettingsCategory(int name) {
		this.name = name;
	}

	/**
	 * Returns a resource id despite the name, not text; resolve it through a Context.
	 */
	public int getName() {
		return name;
	}
}
