/*
 * Shows the reader's navigation tabs and reacts to bookmark-edit requests sent over the RxBus. The
 * constructor subscribes to edit-bookmark events, and initialize hands the tab list to the UI.
 * setTab renders a tab only when the index differs from the current one, which starts at 0.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.ui.UIConstants;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;

import java.util.List;

public class ReaderNavigationController extends DisposableController {

    private static final List<Tab<ReaderNavigation>> tabs = UIConstants.READER_NAVIGATION_TABS;
    private final UIHandler uiHandler;
    private int currentTab = 0;

    public ReaderNavigationController(UIHandler uiHandler) {
        init();

        this.uiHandler = uiHandler;
    }

    public void initialize() {
        uiHandler.renderTabs(tabs);
    }

    public void setTab(int position) {
        if (currentTab != position) {
            currentTab = position;
            uiHandler.renderTab(position, tabs.get(position));
        }
    }

    private void init() {
        // The lambda reads uiHandler only when an event arrives, so subscribing before the field
        // is assigned still reaches the handler. The disposable is kept for the base class to
        // release.
        addRxBusDisposable(RxBus.getInstance().register(BookmarkController.EditBookmarkEvent.class, event -> uiHandler.renderEditBookmark()));
    }

    public interface UIHandler {
        void renderTab(int position, Tab<ReaderNavigation> tab);

        void renderTabs(List<Tab<ReaderNavigation>> tabs);

        void renderEditBookmark();
    }

}
