/*
 * Edits or deletes the bookmark cached under SELECTED_BOOKMARK. init() copies the bookmark's
 * existing audio note into the base class's temp file, so it can be replayed, re-recorded or
 * removed while the saved file stays in place until confirmation. Without a note, init() reserves
 * a fresh path the same way the add dialog does. initialize() prefills the title and description.
 * onValidInput checks for duplicates while skipping the bookmark itself, finalises the audio path
 * and updates the bookmark asynchronously; deletion goes through a confirmation callback. Both
 * outcomes post an RxBus event and return to the bookmark list.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.telnetro_bookmark;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.telnetro_bookmark.base.BookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;

import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class EditBookmarkDialogController extends BookmarkDialogController {

    private final UIHandler uiHandler;

    /**
     * Assigned in init(), which the base constructor calls before this constructor body runs;
     * because the field has no initializer, that value survives.
     */
    private Bookmark bookmark;

    public EditBookmarkDialogController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);
        // uiHandler here is set only after the base constructor, including init(), has finished,
        // so init() must not use it.
        this.uiHandler = uiHandler;
    }

    @Override
    public void initialize() {
        super.initialize();

        if (bookmark != null) {
            uiHandler.renderTitle(bookmark.getTitle());
            uiHandler.renderDescription(bookmark.getDescription());
        }
    }

    public void deleteBookmark() {
        // Everything happens inside the confirmation callback. The delete call is synchronous,
        // unlike the asynchronous update on save.
        uiHandler.renderDeleteBookmarkConfirmation(() -> {
            uiHandler.renderLoading(true);
            BookmarkManager.getInstance().deleteBookmark(bookmark);
            renderLoading(false);
            RxBus.getInstance().post(new BookmarkDeletedEvent());
            uiHandler.renderBookmarks();
        });
    }

    @Override
    protected void init() {
        super.init();

        // The result is used without a null check, so SELECTED_BOOKMARK must be cached before this
        // controller is built.
        bookmark = Cache.get(Key.SELECTED_BOOKMARK);

        audioPath = bookmark.getAudioPath();
        if (audioPath != null) {
            try {
                // Playback and re-recording work on this temp copy. The file at audioPath is
                // replaced only when buildAndGetFinalPath runs on save.
                Files.copy(new File(audioPath), new File(tmpAudioPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // initialize() later renders this state through the base setStateInternal.
            state = AudioState.HAS_RECORDING;
        } else {
            this.audioPath = Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode() + "/" + UUID.randomUUID().toString();
            new File(Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode()).mkdirs();
        }
    }

    @Override
    protected String getNumberedTitle(List<Bookmark> bookmarks, String title) {
        List similarBookmarks = Stream.of(bookmarks).filter(bookmark -> {
            // The bookmark being edited is left out by id, with -1 as the id to exclude when none
            // is loaded.
            if (bookmark.getTitle().contains(title) && !Objects.equals(bookmark.getId(), this.bookmark != null ? this.bookmark.getId() : -1)) {
                return true;
            }
            return false;
        }).toList();
        int numbering = similarBookmarks.size();
        return numbering == 0 ? title : title + " - " + numbering;
    }

    @Override
    protected String getCurrentChapter() {
        // Every title contains the empty string, so the hint becomes " - N", where N is the number
        // of other bookmarks, or "" when there are none.
        return "";
    }

    @Override
    protected void onValidInput(String title, String description) {
        for (Bookmark bookmark : bookmarks) {
            // Skipping the edited bookmark's own id lets an unchanged title be saved again.
            if (bookmark.getTitle().equals(title) && !this.bookmark.getId().equals(bookmark.getId())) {
                renderLoading(false);
                uiHandler.renderTitleError(R.string.edit_bookmark_error_duplicate_title);
                return;
            }
        }

        // The audio path is set on the object itself, while the new title and description are
        // passed to updateBookmark separately.
        bookmark.setAudioPath(buildAndGetFinalPath());

        addDisposable(BookmarkManager.getInstance().updateBookmark(content, null, bookmark, title, description)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((aVoid, throwable) -> {
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }

                    renderLoading(false);
                    RxBus.getInstance().post(new BookmarkEditedEvent());
                    uiHandler.renderBookmarks();
                }));
    }

    public void cancel() {
        uiHandler.renderBookmarks();
    }

    public static class BookmarkDeletedEvent {
    }

    public static class BookmarkEditedEvent {
    }

    public interface UIHandler extends BookmarkDialogController.UIHandler {
        void renderTitle(String title);
        void renderDescription(String description);

        void renderBookmarks();
        void renderDeleteBookmarkConfirmation(Action onDelete);
    }
}
