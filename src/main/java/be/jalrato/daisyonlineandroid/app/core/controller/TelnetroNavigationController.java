/*
 * Controls the reader's navigation tabs. The tab list is fixed at construction from the cached
 * TelnetroModel, initialize() hands the whole list to the UI handler, and setTab draws one tab
 * when the selection changes. It also listens on the RxBus for EditBookmarkEvent and forwards each
 * event to the handler; the registration is kept through the base class's addRxBusDisposable.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.model.telnetro.TelnetroModel;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.ui.UIConstants;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;

import java.util.List;

/**
 * The tab set depends on whether the cached TelnetroModel is an EPUB; any other model gets the PDF
 * tabs.
 */
public class TelnetroNavigationController extends DisposableController {

    /**
     * Both tab lists are static constants from UIConstants; getTabs picks one.
     */
    private static final List<Tab<ReaderNavigation>> epubTabs = UIConstants.READER_NAVIGATION_TABS;
    private static final List<Tab<ReaderNavigation>> pdfTabs = UIConstants.PDF_READER_NAVIGATION_TABS;
    private final UIHandler uiHandler;
    /**
     * Index into the chosen tab list. It starts at 0, so setTab(0) before any other tab is chosen
     * draws nothing.
     */
    private int currentTab;
    private boolean isEpub;

    public TelnetroNavigationController(UIHandler uiHandler) {
        currentTab = 0;
        isEpub = false;
        // init() runs before uiHandler is assigned; this works because the event callback reads
        // the field only when an event arrives.
        init();
        this.uiHandler = uiHandler;
    }

    // -----------------------------------------------------------------------------------------------
    // Public Methods
    // -----------------------------------------------------------------------------------------------

    public void initialize() {
        uiHandler.renderTabs(getTabs());
    }

    public void setTab(int tab) {
        // Selecting the tab already current is ignored. Example: from tab 0, setTab(2) stores 2
        // and draws the third tab, and calling setTab(2) again does nothing. An index outside the
        // list throws from get.
        if (currentTab != tab) {
            currentTab = tab;
            uiHandler.renderTab(tab, getTabs().get(tab));
        }
    }

    // -----------------------------------------------------------------------------------------------
    // Private Methods
    // -----------------------------------------------------------------------------------------------

    private void init() {
        // A TelnetroModel must be cached under TELNETRO_MODEL before construction. If it is
        // missing, isEpub() is called on null and throws.
        isEpub = ((TelnetroModel) Cache.get(Key.TELNETRO_MODEL)).isEpub();
        addRxBusDisposable(
                RxBus.getInstance().register(BookmarkController.EditBookmarkEvent.class,
                        event -> {
                            uiHandler.renderEditBookmark();
                        }));
    }

    private List<Tab<ReaderNavigation>> getTabs() {
        return isEpub ?
                epubTabs : pdfTabs;
    }

    // -----------------------------------------------------------------------------------------------
    // Inner Classes & Interfaces
    // -----------------------------------------------------------------------------------------------

    public interface UIHandler {
        void renderTabs(List<Tab<ReaderNavigation>> tabs);

        void renderTab(int position, Tab<ReaderNavigation> tab);

        void renderEditBookmark();
    }
}
