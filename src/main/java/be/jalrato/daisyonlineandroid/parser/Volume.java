/*
 * Fixed title and directory name of one volume, which only the parser package can create.
 */
package be.jalrato.daisyonlineandroid.parser;

public class Volume {

	private final String title;
	private final String directoryName;

	Volume(String title, String directoryName) {
		this.title = title;
		this.directoryName = directoryName;
	}

	public String getTitle() {
		return title;
	}

	public String getDirectoryName() {
		return directoryName;
	}

}
