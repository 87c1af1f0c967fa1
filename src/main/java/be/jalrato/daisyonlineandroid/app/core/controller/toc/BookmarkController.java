/*
 * Shows the bookmarks of the cached Daisy book's current volume and turns user choices into bus
 * events. The constructor takes the book content from the Cache and subscribes to bookmark edited
 * and deleted events, both of which reload the list. initialize and refresh run the same load.
 * select posts a navigation event carrying the bookmark's position and then switches to the
 * reader. edit hands the chosen bookmark to the edit dialog through the Cache.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.toc;

import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.EditBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookmarkController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.daisyparser.Position;

import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BookmarkController extends DisposableController implements IBookmarkController {

	private final UIHandler uiHandler;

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
	public void select(Bookmark selectedBookmark) {
		// The Position is rebuilt from the bookmark's uri, ncx reference, time offset and
		// character offset, so listeners get all four to jump to that spot.
		RxBus.getInstance().post(new BookmarkNavigatedEvent(new Position(selectedBookmark.getUri(), selectedBookmark.getNcxRef(), selectedBookmark.getTimeOffset(), selectedBookmark.getCharOffset())));
		uiHandler.renderReader();
	}

	@Override
	public void edit(Bookmark bookmark) {
		// Must come before the post, so that whoever handles EditBookmarkEvent finds the bookmark
		// under SELECTED_BOOKMARK.
		Cache.put(Key.SELECTED_BOOKMARK, bookmark);
		RxBus.getInstance().post(new EditBookmarkEvent());
	}

	private void init() {
		// content stays null unless the cached readable is a DaisyReadable; renderBookmarks relies
		// on it being set.
		Readable readable = (Readable) Cache.get(Key.READABLE);
		if (readable instanceof DaisyReadable) {
			content = ((DaisyReadable) readable).content;
		}

		RxBus rxBus = RxBus.getInstance();
		addRxBusDisposable(rxBus.register(EditBookmarkDialogController.BookmarkEditedEvent.class, f -> refresh()));
		addRxBusDisposable(rxBus.register(EditBookmarkDialogController.BookmarkDeletedEvent.class, f -> refresh()));
	}

	private void renderBookmarks() {
		// Loads on an io thread and delivers on the main thread. Entries whose isLastMark is true
		// are dropped before rendering, and a failure is ignored, so the list already shown stays
		// as it was.
		addSingleDisposable(0, BookmarkManager.getInstance().getBookmarks(content, content.getCurrentVolume())
																						  .subscribeOn(Schedulers.io())
																						  .observeOn(AndroidSchedulers.mainThread())
																						  .subscribe(bookmarks -> {
																							  Stream<Bookmark> bookmarkStream = Stream.of(bookmarks).filter(x -> !x.isLastMark());
																							  uiHandler.render(bookmarkStream.toList());
																						  }, x -> {
																						  }));
	}

	public interface UIHandler {
		void render(List<Bookmark> bookmarks);

		void renderReader();
	}

	public static class BookmarkNavigatedEvent {
		public final Position position;

		public BookmarkNavigatedEvent(Position position) {
			this.position = position;
		}
	}

	public static class EditBookmarkEvent {
	}
}
