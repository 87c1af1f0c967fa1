/*
 * Collects the publication's page-list items entirely in the constructor, so Key.TELNETRO_MODEL
 * has to be in the cache before a PageController is created. After that, initialize only renders
 * what init gathered, and select forwards the chosen item unchanged.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ITelnetroPageController;
import be.jalrato.daisyonlineandroid.app.core.model.telnetro.TelnetroModel;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import com.annimon.stream.Stream;
import com.telnetro.readingsystem.base.NavigationCollectionType;
import com.telnetro.readingsystem.base.ReaderPublicationNavigation;
import com.telnetro.readingsystem.base.ReaderPublicationNavigationCollection;
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the page-list entries of the cached Telnetro publication. A pick is posted as navigation
 * before the reader view is shown.
 */
public class PageController extends BaseController implements ITelnetroPageController {

    private final UIHandler uiHandler;
    /**
     * Never null after construction; it is empty when the publication has no page list.
     */
    private List<ReaderPublicationNavigationItem> pages;

    public PageController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    public void initialize() {
        uiHandler.renderPageList(pages);
    }

    @Override
    public void select(ReaderPublicationNavigationItem index) {

        // The event carries the navigation item itself rather than a page number or a locator.
        RxBus.getInstance().post(new TelnetroPageNavigatedEvent(index));
        uiHandler.renderReader();

    }

    private void init() {
        pages = new ArrayList<>();
        final TelnetroModel model = Cache.get(Key.TELNETRO_MODEL);
        ReaderPublicationNavigation telnetroPublicationNavigation = model.getNavigationData();

        // Of all navigation collections only those typed PAGE_LIST are kept. Only the first one's
        // direct children are used, so nested items and any further page lists are not shown.
        List<ReaderPublicationNavigationCollection> collect = Stream.of(telnetroPublicationNavigation.getNavigationCollections())
                .filter(aTelnetroPublicationNavigationCollection -> aTelnetroPublicationNavigationCollection.getType() == NavigationCollectionType.PAGE_LIST)
                .toList();

        if (!collect.isEmpty()) {
            pages.addAll(collect.get(0).getChildren());
        }
    }

    public static class TelnetroPageNavigatedEvent {
        public ReaderPublicationNavigationItem index;

        public TelnetroPageNavigatedEvent(ReaderPublicationNavigationItem index) {
            this.index = index;
        }
    }

    /**
     * renderPageList receives the flat page items, and renderReader follows each selection.
     */
    public interface UIHandler {
        void renderPageList(List<ReaderPublicationNavigationItem> pages);
        void renderReader();
    }
}
