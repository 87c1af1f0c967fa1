/*
 * Describes one navigation entry, holding its index, its nesting level, an optional locator and a
 * flag for whether it is currently playing. A non-zero duration in seconds is added to the title
 * once, at construction, as HH:MM:SS.
 */
package be.jalrato.daisyonlineandroid.app.core.model.toc;

import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;

import com.telnetro.core.locator.SimpleLocatorData;

/**
 * This class is used to describe the title of the chapter of the book
 */
public class Heading {

    private final int index;
    private final String title;
    private final int level;
    private final SimpleLocatorData locator;

    private boolean currentlyPlaying;
    public static final String TIME_FORMAT = "%02d:%02d:%02d";

    /**
     * Divides the duration into hours, minutes and seconds. For example, title "Intro" with
     * duration 3725 becomes "Intro (01:02:05)". A duration of 0 leaves the title as given.
     */
    public Heading(int index, String title, int duration, int level, SimpleLocatorData locator) {
        this.currentlyPlaying = false;
        this.index = index;
        this.title = duration != 0 ?
                title + " (" + String.format(TIME_FORMAT, duration / 3600,
                        (duration % 3600) / 60, (duration % 60)) + ")" :
                title;
        this.level = level;
        this.locator = locator;
    }

    public Heading(int index, String title, int duration, int level) {
        this(index, title, duration, level, null);
    }

    /**
     * Builds the entry from a parsed navigation element, with no locator.
     */
    public Heading(int index, NavigationElement element) {
        this(index, element.getTitle(), element.getDuration(), element.getLevel());
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The playing flag starts false, and this setter is the only thing that changes it.
     */
    public void setCurrentlyPlaying(boolean currentlyPlaying) {
        this.currentlyPlaying = currentlyPlaying;
    }

    public boolean isCurrentlyPlaying() {
        return currentlyPlaying;
    }

    public SimpleLocatorData getLocator() {
        return locator;
    }

}
