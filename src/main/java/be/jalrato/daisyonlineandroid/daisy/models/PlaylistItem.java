/*
 * Immutable pairing of one Text element with one Audio clip, as given to the constructor.
 */
package be.jalrato.daisyonlineandroid.daisy.models;

public class PlaylistItem {

	private final Text text;
	private final Audio audio;

	public PlaylistItem(Text text, Audio audio) {
		this.text = text;
		this.audio = audio;
	}

	public Audio getAudio() {
		return audio;
	}

	public Text getText() {
		return text;
	}
}
