/*
 * Shared base for announcement screens: it renders one announcement or a list with the config's
 * delete-support flag, and marks an announcement as read on the server after the user confirms. A
 * successful mark posts a MessageDeletedEvent, which carries no id, on the RxBus; the list
 * controller listens for it to reload. The service, session and config are read once in init
 * during construction.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.announcement.base;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.controller.base.PermissionDisposableController;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;

import java.util.List;

public abstract class AnnouncementController extends PermissionDisposableController {

    //region UI handler interface

    public interface UIHandler extends PermissionController.UIHandler {

        void renderAnnouncements(List<Announcement> announcements, boolean deletable);

        void renderAnnouncement(Announcement announcement, boolean deletable);

        /**
         * Receives the action to run if the user confirms; nothing is sent to the server before
         * that.
         */
        void renderDeleteConfirmation(Action onConfirm);
    }

    //endregion

    //region Event bus class

    public static class MessageDeletedEvent {}

    //endregion

    protected UIHandler uiHandler;

    protected Config config;
    protected ServiceManager service;

    protected Session session;

    //region Constructors

    public AnnouncementController(UIHandler uiHandler, Context context) {

        super(uiHandler, context);

        this.uiHandler = uiHandler;

        // Runs before any subclass constructor body, so service, session and config are set before
        // a subclass can call markAsRead or render.
        init();
    }

    //endregion

    //region Open

    public void markAsRead(Announcement announcement) {

        // On success it posts MessageDeletedEvent. On failure it only prints the stack trace, so
        // no error is shown and no event is posted.
        DisposableUtil.addToComposite(service
                .markAnnouncementsAsRead(session, announcement.getId()), getCompositeDisposable())
                .subscribe(response -> RxBus.getInstance().post(new MessageDeletedEvent()),
                        Throwable::printStackTrace);
    }

    public void delete(Announcement announcement) {
        // markAsRead runs only from the confirm action.
        uiHandler.renderDeleteConfirmation(() -> markAsRead(announcement));
    }

    //endregion

    //region Rendering

    protected void render(Announcement announcement) {
        // Whether a delete control is offered depends only on
        // config.supportsDeleteAnnouncements().
        uiHandler.renderAnnouncement(announcement, config.supportsDeleteAnnouncements());
    }

    protected void render(List<Announcement> announcements) {
        uiHandler.renderAnnouncements(announcements, config.supportsDeleteAnnouncements());
    }

    //endregion

    //region Init

    private void init() {

        service = ServiceManager.getInstance();

        session = SessionManager.getInstance().getCurrent();

        config = Application.getInstance().getConfig();
    }

    //endregion
}
