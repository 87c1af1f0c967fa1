/*
 * Creates a new bookmark at the reader's current EPUB location and reuses the base dialog for the
 * default title, the audio note and the loading state. init() reserves a fresh audio-note path
 * under a folder for each content item. When the base confirm() hands over to onValidInput, exact
 * duplicate titles are rejected; otherwise the bookmark is built from the cached locator data and
 * saved off the main thread before the UI returns to the reader.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.telnetro_bookmark;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.telnetro_bookmark.base.BookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;

import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class AddBookmarkDialogController extends BookmarkDialogController {

    private final UIHandler uiHandler;

    public AddBookmarkDialogController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);
        this.uiHandler = uiHandler;
    }

    @Override
    protected void init() {
        super.init();

        // The path has the form audioNotesDir/contentHashCode/randomUUID, so each new bookmark
        // gets its own note file; mkdirs creates the parent folder, and its result is ignored.
        this.audioPath = Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode() + "/" + UUID.randomUUID().toString();
        new File(Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode()).mkdirs();
    }

    @Override
    protected String getNumberedTitle(List<Bookmark> bookmarks, String title) {
        // Counts existing bookmarks whose title contains the chapter title as a substring.
        // Example: with "Chapter 1" and "Chapter 1 - 1" present, the chapter "Chapter 1" gives
        // "Chapter 1 - 2"; with no match the bare title is returned.
        List similarBookmarks = Stream.of(bookmarks).filter(bookmark -> bookmark.getTitle().contains(title)).toList();
        int numbering = similarBookmarks.size();
        return numbering == 0 ? title : title + " - " + numbering;
    }

    @Override
    protected String getCurrentChapter() {
        // The chapter title comes from the cached EPUB bookmark and is the base of the default
        // title and hint.
        return title;
    }

    @Override
    protected void onValidInput(String title, String description) {
        // The comparison is exact and case-sensitive. On a match, the loading state set by confirm
        // is cleared, the error is shown and nothing is saved.
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.getTitle().equals(title)) {
                renderLoading(false);
                uiHandler.renderTitleError(R.string.edit_bookmark_error_duplicate_title);
                return;
            }
        }

        // An empty string is stored when the locator has no source URL, and only the locator's
        // first selector is kept.
        Bookmark bookmark = new Bookmark(content, null, title, description, locatorData.getSourceUrl() != null ? locatorData.getSourceUrl() :"", locatorData.getSelectors().get(0));
        bookmark.setTimeOffset(0);
        bookmark.setCharOffset(0);
        // Moves the temp recording to audioPath, or stores null when no recording exists or the
        // copy fails.
        bookmark.setAudioPath(buildAndGetFinalPath());

        addDisposable(BookmarkManager.getInstance().addNewBookmark(content, null, bookmark)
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

    public void cancel() {
        uiHandler.renderReader();
    }

    public interface UIHandler extends BookmarkDialogController.UIHandler {
        void renderReader();
    }
}
