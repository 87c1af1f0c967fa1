/*
 * Turns one announcement of the service response into an app model that does not change: the id
 * and type are copied, the text comes from the label, and the numeric priority is mapped to a
 * Priority once, in the constructor.
 */
package be.jalrato.daisyonlineandroid.app.core.model.announcements;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ServiceAnnouncementsResponse;

/**
 * A service announcement as the app shows it. The wire priority 1 is high, 2 medium; any other
 * value, or none, is low.
 */
public class Announcement {

    public enum Priority {
        HIGH,
        MEDIUM,
        LOW
    }

    private final String id;
    private final String text;
    private final String type;
    private final Priority priority;

    public Announcement(ServiceAnnouncementsResponse.Announcement announcement) {
        this.id = announcement.id;
        // An announcement without a label gets null text instead of failing.
        this.text = announcement.label != null ? announcement.label.text : null;
        this.type = announcement.type;
        // Example: priority 1 gives HIGH, while 3 or 0 gives LOW.
        switch (announcement.priority) {
            case 1:
                this.priority = Priority.HIGH;
                break;
            case 2:
                this.priority = Priority.MEDIUM;
                break;
            default:
                this.priority = Priority.LOW;
                break;
        }
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public Priority getPriority() {
        return priority;
    }
}
