/*
 * Loads the current session's service announcements into a list screen and keeps a loading flag in
 * step with the request. The constructor runs the base setup first; init then takes the service,
 * network and session singletons, registers for network changes and subscribes to
 * MessageDeletedEvent on the RxBus. initialize either starts the first load or shows the list
 * already held. A later refresh, a reconnect or a deletion event starts a new request, which posts
 * the item count to MainController and renders the mapped list. destroy unregisters the network
 * observer.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.announcement;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.MainController;
import be.jalrato.daisyonlineandroid.app.core.controller.announcement.base.AnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.List;

public class AnnouncementsController extends AnnouncementController implements IAnnouncementController, NetworkManager.Observer {

    //region Constants

    private static final String TAG = AnnouncementsController.class.getName();

    //endregion

    //region Fields

    private final UIHandler uiHandler;

    /**
     * Set in init from the same singletons the base class reads; requestAnnouncements uses these.
     */
    private ServiceManager service;

    private NetworkManager networkManager;

    private Session session;

    /**
     * Last list received; it stays empty until the first successful response and is shown again by
     * initialize on later calls.
     */
    private List<Announcement> announcements;
    /**
     * True from refresh until the request ends, and it guards refresh so one request runs at a
     * time; it is changed through renderLoading so the indicator matches it.
     */
    private boolean loading;
    /**
     * Set after the first initialize, so later calls show the held list instead of fetching again.
     */
    private boolean initialized;

    //endregion

    //region Constructors

    public AnnouncementsController(UIHandler uiHandler, Context context) {
        // The super constructor runs the base init before the init here, so both levels read their
        // singletons during construction.
        super(uiHandler, context);

        this.uiHandler = uiHandler;

        init();
    }

    //endregion

    //region Life cycle

    @Override
    protected void stop() {
        super.stop();

        // Clears the flag and the indicator when stopped, so a refresh after a restart is not
        // skipped by the loading guard.
        renderLoading(false);
    }

    @Override
    protected void destroy() {
        super.destroy();

        // Pairs with the register call in init; without it the manager keeps calling
        // onNetworkStateChange on this controller.
        networkManager.unregister(this);
    }

    //endregion

    //region IAnnouncementsController

    public void initialize() {

        // Shows the current flag first, so a screen reattached during a request still shows the
        // indicator.
        uiHandler.renderLoading(loading);

        if (!initialized) {
            refresh();
            initialized = true;
        } else {
            // Shows the held list again; if the first request is still running or failed, this is
            // the empty list.
            uiHandler.renderAnnouncements(announcements);
        }
    }

    public void refresh() {

        // While a request runs, further calls do nothing, so a reconnect or deletion event during
        // a load starts nothing new.
        if (!loading) {

            renderLoading(true);

            if (networkManager.online()) {
                requestAnnouncements();
            } else {
                // When offline the flag is reset at once, so the next refresh, such as the one
                // from a CONNECTED event, can run.
                renderLoading(false);
                uiHandler.renderError(R.string.error_no_internet);
            }
        }
    }

    @Override
    public void open(Announcement announcement) {
        // Goes through the base render, so the delete control follows the config flag.
        render(announcement);
    }

    @Override
    public void delete(Announcement announcement) {

        // Deleting means marking as read after confirmation; the list reloads on the
        // MessageDeletedEvent that follows.
        uiHandler.renderDeleteConfirmation(() -> {
            markAsRead(announcement);
        });
    }

    //endregion

    //region Init

    private void init() {

        service = ServiceManager.getInstance();

        networkManager = NetworkManager.getInstance();

        // Starts empty rather than null, so initialize can render before any response arrives.
        announcements = Collections.emptyList();

        session = SessionManager.getInstance().getCurrent();

        // Registered here and unregistered in destroy.
        networkManager.register(this);

        // The subscription is held with the controller's other disposables; each
        // MessageDeletedEvent, including those posted by markAsRead, reloads the list.
        addRxBusDisposable(RxBus.getInstance()
                .register(MessageDeletedEvent.class, event -> {
                    refresh();
                }));
    }

    //endregion

    //region Rendering

    private void renderLoading(boolean loading) {
        // The only place loading changes, so the field and the indicator stay in step.
        this.loading = loading;
        uiHandler.renderLoading(loading);
    }

    //endregion

    //region Requesting

    private void requestAnnouncements() {

        // The request is passed to the controller's composite disposable through DisposableUtil
        // before subscribing.
        DisposableUtil.addToComposite(service
                .requestServiceAnnouncements(session), getCompositeDisposable()).subscribe(response -> {

            // The count posted is the raw response size, taken before mapping; for example, a
            // response with 3 items posts 3.
            RxBus.getInstance().post(new MainController.UpdateAnnouncementCountEvent(response.size()));

            // Each response element is wrapped in a new Announcement, and the list is stored for
            // initialize to show again.
            announcements = Stream.of(response).map(Announcement::new).toList();

            uiHandler.renderAnnouncements(announcements);

            // The flag is cleared only after the list is rendered; the error branch clears it
            // before showing the message.
            renderLoading(false);

        }, e -> {
            e.printStackTrace();
            renderLoading(false);
            uiHandler.renderError(R.string.error_announcements_fetching_failed);
        });
    }

    //endregion

    //region Network manager observer

    @Override
    public void onNetworkStateChange(NetworkManager.State state) {

        // Only CONNECTED triggers a reload; other states are ignored, and refresh itself skips if
        // a load is running.
        if (state == NetworkManager.State.CONNECTED) {
            refresh();
        }
    }

    //endregion

    //region UI handler interface

    public interface UIHandler extends AnnouncementController.UIHandler {

        void renderAnnouncements(List<Announcement> announcements);

        void renderLoading(boolean loading);

        void renderError(int messageResource);
    }

    //endregion
}
