/*
 * Shows the bookmarks of the open content's current volume, loading them off the main thread and
 * passing a filtered list to the UIHandler. Construction reads the content from the cache and
 * subscribes to the bookmark dialog's edited and deleted events. Both initialize and refresh start
 * the same load. A selection becomes a Position that is posted on the RxBus before the reader is
 * shown, while an edit hands the bookmark over through the cache.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc;

import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.telnetro_bookmark.EditBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookmarkController;
import be.jalrato.daisyonlineandroid.app.core.model.telnetro.TelnetroModel;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.daisyparser.Position;

import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Lists the bookmarks of the open Telnetro content and turns a pick into either navigation or an
 * edit request.
 */
public class BookmarkController extends DisposableController implements IBookmarkController {

    private final UIHandler uiHandler;
    /**
     * Captured once by init, so content opened later is not picked up by this instance.
     */
    private Content content;

    public BookmarkController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    public void initialize() {
        renderBookmarks();
    }

    @Override
    public void refresh() {
        renderBookmarks();
    }

    @Override
    public void select(Bookmark bookmark) {
        // The posted event carries only this Position, made from the bookmark's uri, NCX
        // reference, time offset and character offset.
        Position position = new Position(bookmark.getUri(),
                bookmark.getNcxRef(),
                bookmark.getTimeOffset(),
                bookmark.getCharOffset());
        RxBus.getInstance().post(new BookmarkNavigatedEvent(position));
        // The reader is shown right after the event is posted, not in response to it.
        uiHandler.renderReader();
    }

    @Override
    public void edit(Bookmark bookmark) {
        // The cache write comes first because EditBookmarkEvent has no payload, so whoever handles
        // the event has to look the chosen bookmark up under Key.SELECTED_BOOKMARK.
        Cache.put(Key.SELECTED_BOOKMARK, bookmark);
        RxBus.getInstance().post(new EditBookmarkEvent());
    }

    /**
     * Key.TELNETRO_MODEL must be in the cache before construction; the content is read once here.
     * Edits and deletes made in the bookmark dialog re-render the list.
     */
    private void init() {
        TelnetroModel telnetroModel = Cache.get(Key.TELNETRO_MODEL);
        this.content = telnetroModel.getContent();
        RxBus bus = RxBus.getInstance();

        // Both dialog outcomes reload the whole list rather than updating a single entry.
        addRxBusDisposable(bus.register(EditBookmarkDialogController.BookmarkEditedEvent.class, aEvent -> refresh()));
        addRxBusDisposable(bus.register(EditBookmarkDialogController.BookmarkDeletedEvent.class, aEvent -> refresh()));

    }

    private void renderBookmarks() {
        // Only bookmarks of content.getCurrentVolume() are requested. The query runs on the io
        // scheduler and the result is handled on the Android main thread, where the UIHandler can
        // draw it.
        addSingleDisposable(0, BookmarkManager.getInstance().getBookmarks(content, content.getCurrentVolume())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookmarks -> {

                            // Bookmarks flagged isLastMark are dropped. If nothing is left, render
                            // still receives an empty list.
                            List<Bookmark> collect = Stream.of(bookmarks).filter(aBookmark -> !aBookmark.isLastMark()).toList();
                            uiHandler.render(collect);

                }, error -> {
                    // TODO handle error and give user feedback.
                }));
    }

    /**
     * Posted by select, with the target Position in a public final field.
     */
    public static class BookmarkNavigatedEvent {
        public final Position position;

        public BookmarkNavigatedEvent(Position position) {
            this.position = position;
        }
    }

    public static class EditBookmarkEvent {
        public EditBookmarkEvent() {
        }
    }

    /**
     * Implemented by the view: render receives the filtered bookmarks, and renderReader is called
     * after a selection.
     */
    public interface UIHandler {
        void render(List<Bookmark> bookmark);
        void renderReader();

    }
}
