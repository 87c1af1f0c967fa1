/*
 * Mutable record for one navigation entry of a book. It is filled through setters, or directly,
 * because the fields are package-visible.
 */
package be.jalrato.daisyonlineandroid.parser;

public class NavigationElement {
	/**
	 * Text fields start empty rather than null.
	 */
	String title = "";
	String smilFile = "";
	String smilReference = "";
	String elementID = "";
	int level = 1;
	/**
	 * Page and play order stay -1 until a setter assigns them, and duration starts at 0.
	 */
	int page = -1;
	int duration;
	int playOrder = -1;

	public String getTitle() {return title;}

	public String getSmilFile() {return smilFile;}

	public String getSmilReference() {return smilReference;}

	public int getLevel() {return level;}

	public int getPage() {return page;}

	public String getElementID() {return elementID;}

	public int getDuration() {return duration;}

	public int getPlayOrder() {return playOrder;}

	// Setters
	public void setTitle(String Title) {
		this.title = Title;
	}

	public void setSmilFile(String SmilFile) {
		this.smilFile = SmilFile;
	}

	public void setSmilReference(String SmilReference) {
		this.smilReference = SmilReference;
	}

	/**
	 * The Integer parameter is unboxed, so passing null throws NullPointerException. setPage works
	 * the same way.
	 */
	public void setLevel(Integer Level) {
		this.level = Level;
	}

	public void setPage(Integer Page) {
		this.page = Page;
	}

	public void setElementID(String ElementID) {
		this.elementID = ElementID;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPlayOrder(int playOrder) {
		this.playOrder = playOrder;
	}

}
