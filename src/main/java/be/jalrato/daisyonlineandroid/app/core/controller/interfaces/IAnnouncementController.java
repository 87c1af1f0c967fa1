/*
 * Declares a single action, opening the given Announcement.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;

public interface IAnnouncementController {
        void open(Announcement data);
}
