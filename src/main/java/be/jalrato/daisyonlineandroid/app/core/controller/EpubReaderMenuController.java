/*
 * Drives the reading menu for EPUB books: the constructor takes the current readable from Cache,
 * sets whether details show and subscribes to RxBus events that enable TOC, bookmark and search
 * and that show or hide search. Static fields hold that state across controller instances, and
 * initialize() replays it together with the mute state, which is read from SystemSettings each
 * time instead of being kept here. Most user actions post a marker event on RxBus (TOC,
 * AddBookmark, Search, Position, ToggleTts); reading speed, sleep timer and details open screens
 * through the UIHandler.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

public class EpubReaderMenuController extends DisposableController {

    private final UIHandler uiHandler;

    private be.jalrato.daisyonlineandroid.app.core.model.readable.Readable readable;

    /**
     * Shared by all instances; TOC, bookmark and search start disabled until a
     * PositionAvailableEvent arrives, while allowSearch starts true and changes only on
     * AllowSearch events.
     */
    private static boolean tocEnabled = false;
    private static boolean addBookmarkEnabled = false;
    private static boolean searchTextEnabled = false;
    private static boolean allowSearch = true;
    private static boolean detailsVisible = true;
    private static boolean ttsEnabled = false;


    /**
     * init() runs at once, so Key.READABLE must already be cached before construction.
     */
    public EpubReaderMenuController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    /**
     * Replays the stored state. Mute state comes from the TELNETRO_MUTE setting, and the reading
     * speed button depends on both supportsEpubControls and mute.
     */
    public void initialize() {
        uiHandler.renderMenu(readable.content);
        uiHandler.enableTOC(tocEnabled);
        uiHandler.enableAddBookmark(addBookmarkEnabled);
        uiHandler.enableSearchText(searchTextEnabled);
        uiHandler.renderDetailsVisibility(detailsVisible);
        uiHandler.renderMuted(isMuted());
        uiHandler.renderMuteEnabled(Application.getInstance().getConfig().supportsEpubMute());
        // The config and the setting are read again on every call, so a mute change made elsewhere
        // shows up at the next initialize().
        uiHandler.renderReadingSpeedButton(Application.getInstance().getConfig().supportsEpubControls(), isMuted());
        uiHandler.renderSearchVisible(allowSearch);

    }


    public void configureReadingSpeed() {
        uiHandler.renderSetReadingSpeed();
    }

    public void toc() {
        RxBus.getInstance().post(new TOC());
    }

    public void addBookmark() {
        RxBus.getInstance().post(new AddBookmark());
    }

    public void openDetails() {
        // The details screen takes its content from Cache under Key.DETAIL_CONTENT, so it is
        // stored before the screen is rendered.
        Cache.put(Key.DETAIL_CONTENT, readable.content);
        uiHandler.renderDetails();
    }

    public void searchText() {
        RxBus.getInstance().post(new Search());
    }

    public void setSleepTimer() {
        uiHandler.renderSleepTimer();
    }

    public void showProgression() {
        RxBus.getInstance().post(new Position());
    }

    public void toggleMute(){
        // The old value is read once and its negation is used for the write and both renders; for
        // example, stored false becomes true, and the reading speed button and mute icon are both
        // rendered with muted true before ToggleTts is posted.
        boolean isMuted = isMuted();
        SystemSettings.set(SystemSetting.TELNETRO_MUTE, !isMuted);
        uiHandler.renderReadingSpeedButton(Application.getInstance().getConfig().supportsEpubControls(), !isMuted);
        uiHandler.renderMuted(!isMuted);
        RxBus.getInstance().post(new ToggleTts());
    }

    /**
     * Unlike the DAISY menu, opening this menu leaves the TOC, bookmark and search flags as they
     * are.
     */
    public void processMenuOpened() {
        RxBus.getInstance().post(new MenuOpenedEvent());
    }

    public void pausePlayer() {
        RxBus.getInstance().post(new PausePlayerEvent());
    }

    private void init() {
        readable = Cache.get(Key.READABLE);
        showDetailsOption(!readable.content.isLocal());

        RxBus rxbus = RxBus.getInstance();
        // Three separate subscriptions to the same event type, so one PositionAvailableEvent
        // enables TOC, bookmarking and search together.
        addRxBusDisposable(rxbus.register(EpubReaderController.PositionAvailableEvent.class, ev -> enableTOC(true)));
        addRxBusDisposable(rxbus.register(EpubReaderController.PositionAvailableEvent.class, ev -> enableAddBookmarks(true)));
        addRxBusDisposable(rxbus.register(EpubReaderController.PositionAvailableEvent.class, ev -> enableSearchText(true)));
        // AllowSearch controls whether search is visible, not whether it is enabled; the value is
        // kept statically so initialize() can replay it.
        addRxBusDisposable(rxbus.register(AllowSearch.class, event -> {
            allowSearch = event.isAllowed();
            uiHandler.renderSearchVisible(event.isAllowed());
        }));
    }

    /**
     * Without a stored TELNETRO_MUTE value this returns false, so the reader starts unmuted.
     */
    private boolean isMuted(){
        return SystemSettings.get(SystemSetting.TELNETRO_MUTE, Boolean.class, false);
    }

    private void enableTOC(boolean enabled) {
        tocEnabled = enabled;
        uiHandler.enableTOC(enabled);
    }

    private void enableAddBookmarks(boolean enabled) {
        addBookmarkEnabled = enabled;
        uiHandler.enableAddBookmark(enabled);
    }

    private void enableSearchText(boolean enabled) {
        searchTextEnabled = enabled;
        uiHandler.enableSearchText(enabled);
    }

    private void showDetailsOption(boolean show) {
        detailsVisible = show;
        uiHandler.renderDetailsVisibility(show);
    }

    public interface UIHandler {
        void renderMenu(Content content);

        void enableTOC(boolean enabled);

        void enableAddBookmark(boolean enabled);

        void enableSearchText(boolean enabled);

        void renderDetailsVisibility(boolean visible);

        void renderMuteEnabled(boolean visible);

        void renderMuted(boolean isMuted);

        void renderReadingSpeedButton(boolean visible, boolean muted);

        void renderSetReadingSpeed();

        void renderDetails();

        void renderSleepTimer();

        void renderSearchVisible(boolean visible);
    }

    public static class TOC {
    }

    public static class AddBookmark {
    }

    public static class ToggleTts {

    }

    public static class PausePlayerEvent {
    }

    public static class Search {
    }

    public static class Position {
    }

    public static class MenuOpenedEvent {

    }

    /**
     * Posted on RxBus to show or hide the search entry; the flag cannot change after construction.
     */
    public static class AllowSearch {
        private boolean allow;

        public AllowSearch(boolean allow) {
            this.allow = allow;
        }

        public boolean isAllowed() {
            return allow;
        }
    }
}
