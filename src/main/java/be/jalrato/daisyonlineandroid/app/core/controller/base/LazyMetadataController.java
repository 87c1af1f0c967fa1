/*
 * Loads content metadata lazily as list items become visible and cancels the load when they are
 * hidden. processVisible starts one request per content id and tracks it in a map. On reply the
 * metadata is set on the content, and if the item is in contentList the row at its index is
 * redrawn with the stored layout. Subclasses fill contentList and may override
 * allowMetadataRequest to block requests.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.base;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.INotifyVisibleController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LazyMetadataController extends DisposableController implements INotifyVisibleController<Content> {

    //region UI Handler

    public interface UIHandler {

        void renderContentUpdate(ListUpdate listUpdate, Layout layout);
    }

    //endregion

    //region Fields

    protected UIHandler uiHandler;

    /**
     * Items the UI shows; renderContentUpdate sends each item's position in this list as the row
     * index, so the order must match the displayed list.
     */
    protected List<Content> contentList;

    protected ServiceManager service;

    protected Session session;

    /**
     * Read once in init from the bookshelf-layout setting, falling back to the config default, and
     * sent with every row update.
     */
    protected Layout layout;

    /**
     * Holds one entry for each content id whose request has started. Entries are removed only in
     * processHidden, so a finished request still blocks a second one for the same id until the
     * item is hidden.
     */
    private HashMap<String /* content id */, Disposable> metadataRequests;

    //endregion

    //region Constructors

    public LazyMetadataController(UIHandler uiHandler) {

        this.uiHandler = uiHandler;

        init();
    }

    //endregion

    //region Notify visible

    @Override
    public void processVisible(Content content) {

        // A content id already in the map is skipped, so scrolling back and forth does not start
        // duplicate requests.
        if (!metadataRequests.containsKey(content.getContentId())) {
            requestMetadata(content);
        }
    }

    @Override
    public void processHidden(Content content) {

        if (metadataRequests.containsKey(content.getContentId())) {

            Disposable disposable = metadataRequests.get(content.getContentId());

            // Disposing cancels a running request; the entry is then removed so the next
            // processVisible requests again.
            if (disposable != null) {
                disposable.dispose();
                metadataRequests.remove(content.getContentId());
            }
        }
    }

    //endregion

    //region Init

    private void init() {

        setSession(SessionManager.getInstance().getCurrent());

        contentList = new ArrayList<>();
        final Config config = Application.getInstance().getConfig();
        service = ServiceManager.getInstance();

        layout = SystemSettings.get(SystemSetting.BOOKSHELF_LAYOUT, Layout.class, config.getDefaultLayout());

        metadataRequests = new HashMap<>();
    }

    //endregion

    //region Requests

    private void requestMetadata(Content content) {

        // When this returns false nothing is stored, so the next processVisible tries again.
        if (allowMetadataRequest()) {

            // The request is also passed to the controller's composite disposable, and the
            // returned disposable is stored under the content id.
            Disposable disposable = DisposableUtil.addToComposite(service.requestMetadata(session,
                    content.getContentId()), getCompositeDisposable())
                    .subscribe(contentMetadata -> {

                        // The metadata is stored on the content object itself, and the redraw
                        // reads it from there.
                        content.setMetadata(contentMetadata);

                        renderContentUpdate(content);

                    }, Throwable::printStackTrace);

            metadataRequests.put(content.getContentId(), disposable);
        }
    }

    //endregion

    //region Rendering

    protected void renderContentUpdate(Content content) {

        int index = contentList.indexOf(content);

        // Content no longer in contentList gives -1 and no update is sent; content at index 2
        // sends change(2).
        if (index > -1) {
            uiHandler.renderContentUpdate(ListUpdate.change(index), layout);
        }
    }

    //endregion

    //region Getters & Setters

    private void setSession(Session session) {
        this.session = session;
    }

    //endregion

    //region Helpers

    protected boolean allowMetadataRequest() {
        // By default every request is allowed.
        return true;
    }

    //endregion
}
