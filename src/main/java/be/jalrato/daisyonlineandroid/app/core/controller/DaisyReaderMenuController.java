/*
 * Drives the reading menu for DAISY books: the constructor takes the current readable from Cache,
 * decides whether the details entry shows and subscribes to RxBus events that turn on bookmarking
 * and text search. Menu state lives in static fields, so it outlasts a single controller, and
 * initialize() replays it onto a newly attached UIHandler. User actions either open a screen
 * through the UIHandler or post an event object on RxBus for other controllers to handle.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.daisyparser.Type;

public class DaisyReaderMenuController extends DisposableController {

    private final UIHandler uiHandler;
    private be.jalrato.daisyonlineandroid.app.core.model.readable.Readable readable;

    /**
     * These flags are static, so every instance shares them and they survive the controller being
     * recreated; initialize() pushes them back to the view.
     */
    private static boolean detailsVisible = true;
    private static boolean addBookmarkEnabled = false;
    private static boolean searchTextEnabled = false;

    /**
     * init() runs at once, so Key.READABLE must already be in Cache when the controller is built,
     * and the UIHandler gets its first calls before initialize().
     */
    public DaisyReaderMenuController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    /**
     * Call this once the view exists, so a rebuilt menu shows the same enabled and visible items
     * as before.
     */
    public void initialize() {
        uiHandler.renderMenu(readable.content);
        uiHandler.enableAddBookmark(addBookmarkEnabled);
        uiHandler.enableSearchText(searchTextEnabled);
        uiHandler.renderDetailsVisibility(detailsVisible);
    }

    public void tocClicked() {
        RxBus.getInstance().post(new TocEvent());
    }

    public void configureReadingSpeed() {
        uiHandler.renderSetReadingSpeed();
    }

    public void addBookmark() {
        uiHandler.renderAddBookmark();
    }

    public void openDetails() {
        // The details screen takes its content from Cache under Key.DETAIL_CONTENT, so the content
        // is stored before the screen is rendered.
        Cache.put(Key.DETAIL_CONTENT, readable.content);
        uiHandler.renderDetails();
    }

    public void searchText() {
        uiHandler.renderSearchText();
    }

    public void setSleepTimer() {
        uiHandler.renderSleepTimer();
    }

    public void showProgression() {
        RxBus.getInstance().post(new OverFlowItemSelectedEvent(OverFlowItemSelectedEvent.navItem.POSITION));
    }

    /**
     * Bookmark and search are switched off each time the menu opens and stay off until the next
     * PositionAvailableEvent or ParseInfoAvailableEvent arrives; MenuOpenedEvent is posted only
     * after both flags are cleared.
     */
    public void processMenuOpened() {
        enableAddBookmarks(false);
        enableSearchText(false);
        RxBus.getInstance().post(new MenuOpenedEvent());
    }

    public void pausePlayer() {
        RxBus.getInstance().post(new PausePlayerEvent());
    }

    /**
     * Braille counts as enabled only when the system accessibility service is on and the cached
     * readable's source has type DTBOOK; nothing is rendered if no readable is cached or no
     * AccessibilityManager is returned.
     */
    public void checkBraille(Context context) {
        if ("anderslezen".equals("anderslezen")) {
            DaisyReadable daisyReadable = Cache.get(Key.READABLE);
            if (daisyReadable != null) {
                AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
                if (accessibilityManager != null) {
                    boolean isBrailleEnabled = accessibilityManager.isEnabled() && daisyReadable.source.getType().equals(Type.DTBOOK);
                    uiHandler.renderBrailleEnabled(isBrailleEnabled);
                }
            }
        }
    }

    private void init() {
        readable = Cache.get(Key.READABLE);
        // The details option shows only for content that is not local: isLocal() returning true
        // hides it.
        showDetailsOption(!readable.content.isLocal());

        RxBus rxbus = RxBus.getInstance();
        // Both subscriptions are handed to addRxBusDisposable; each event only enables its item,
        // and disabling happens only in processMenuOpened().
        addRxBusDisposable(rxbus.register(DaisyReaderController.PositionAvailableEvent.class, ev -> enableAddBookmarks(true)));
        addRxBusDisposable(rxbus.register(DaisyReaderController.ParseInfoAvailableEvent.class, ev -> enableSearchText(true)));
    }

    /**
     * Each setter writes the static flag and the view together, so a later initialize() shows what
     * was last rendered.
     */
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

        void enableAddBookmark(boolean enabled);

        void enableSearchText(boolean enabled);

        void renderBrailleEnabled(boolean enabled);

        void renderDetailsVisibility(boolean visible);

        void renderSetReadingSpeed();

        void renderAddBookmark();

        void renderDetails();

        void renderSearchText();

        void renderSleepTimer();
    }

    public static class TocEvent {
    }

    public static class PausePlayerEvent {

    }

    public static class MenuOpenedEvent {

    }

    /**
     * Says which overflow item was chosen; POSITION is the only value, and showProgression() posts
     * it.
     */
    public static class OverFlowItemSelectedEvent {
        public navItem item;

        public enum navItem {
            POSITION
        }

        public OverFlowItemSelectedEvent(navItem item) {
            this.item = item;
        }
    }
}
