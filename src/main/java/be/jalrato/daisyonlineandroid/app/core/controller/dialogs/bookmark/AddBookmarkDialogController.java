/*
 * Creates a new bookmark at the current playback position, on top of the shared bookmark dialog
 * logic for title hints, audio notes and loading state. init runs from the base constructor: it
 * reads the cached position and picks a fresh audio-note path under a folder for this content.
 * onValidInput rejects a title already in use. Otherwise it builds the bookmark from the position,
 * moves any recorded note into place and saves it off the main thread, then returns to the reader.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark;

import android.content.Context;
import android.text.Html;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.base.BookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;
import be.jalrato.daisyonlineandroid.daisyparser.Position;

import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class AddBookmarkDialogController extends BookmarkDialogController {

    private final UIHandler uiHandler;

    /**
     * Assigned in init, which the base constructor calls before this class's own initializers run;
     * giving this field an initializer would overwrite the cached value afterwards.
     */
    private Position position;

    public AddBookmarkDialogController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);
        this.uiHandler = uiHandler;
    }

    @Override
    protected void init() {
        super.init();
        this.position = Cache.get(Key.PLAYBACK_POSITION);

        // The folder is named by content.hashCode() and the file by a random UUID, so each new
        // bookmark gets its own note path; the folder is created now so that the later copy into
        // it has a target.
        audioPath = Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode() + "/" + UUID.randomUUID().toString();

        File dir = new File(Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode());
        dir.mkdirs();
    }

    @Override
    protected String getNumberedTitle(List<Bookmark> bookmarks, String title) {
        // Counts existing titles that contain the chapter title as a substring. With bookmarks
        // "Intro" and "Intro - 1", a chapter "Intro" gives a count of 2 and the hint "Intro - 2".
        int count = Stream.of(bookmarks)
                .filter(bookmark -> bookmark.getTitle().contains(title))
                .toList().size();

        String newTitle;
        if (count == 0) {
            newTitle = title;
        } else {
            newTitle = title + " - " + count;
        }
        return newTitle;
    }

    @Override
    protected void onValidInput(String title, String description) {

        // Titles must match exactly to clash, so "Intro - 1" does not clash with "Intro"; loading
        // must be cleared before returning because confirm set it.
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.getTitle().equals(title)) {
                renderLoading(false);
                uiHandler.renderTitleError(R.string.edit_bookmark_error_duplicate_title);
                return;
            }
        }

        final Bookmark bookmark = new Bookmark(
                content,
                content.getCurrentVolume(),
                title,
                description,
                position.getUri(),
                position.getReference()
        );

        bookmark.setTimeOffset(position.getTimeOffset());
        bookmark.setCharOffset(position.getCharOffset());
        // Copies the temporary recording to audioPath, or gives null when nothing was recorded.
        bookmark.setAudioPath(buildAndGetFinalPath());

        addDisposable(BookmarkManager.getInstance().addNewBookmark(content, content.getCurrentVolume(), bookmark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((aVoid, throwable) -> {
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }
                    AnalyticsManager.getInstance().log("Added bookmark", bookmark.toJson(), "lydhor");
                    renderLoading(false);
                    uiHandler.renderReader();
                }));
    }

    @Override
    protected String getCurrentChapter() {
        String chapter = "";
        // The chapter is the navigation element whose id matches the position's reference, with
        // HTML markup stripped; it stays empty when nothing matches.
        for (NavigationElement navigationElement : book.getNavigationElements(content.getParseInfo())) {
            String ref = position.getReference();
            if (navigationElement.getElementID().equals(ref)) {
                chapter = Html.fromHtml(navigationElement.getTitle()).toString();
                break;
            }
        }
        return chapter;
    }

    public void cancel() {
        uiHandler.renderReader();
    }

    public interface UIHandler extends BookmarkDialogController.UIHandler {
        void renderReader();
    }
}
