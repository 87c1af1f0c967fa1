/*
 * Edits an existing bookmark that was chosen elsewhere and cached under SELECTED_BOOKMARK, reusing
 * the base dialog's title hint, audio-note and loading handling. If the bookmark has a stored
 * note, init copies it into the temporary file so that playback and re-recording work on the copy;
 * if it has none, init prepares a fresh note path. initialize then fills in the saved title and
 * description. Saving checks for a title clash with other bookmarks, writes the note back and
 * updates the bookmark off the main thread. Deletion goes through a confirmation first. Both post
 * an event on the RxBus and return to the bookmark list.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark;

import android.content.Context;
import android.text.Html;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.base.BookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;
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
     * Set in init while the base constructor runs, so it must keep having no initializer; one
     * would clear it once this constructor's body starts.
     */
    private Bookmark bookmark;

    public EditBookmarkDialogController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);
        this.uiHandler = uiHandler;
    }

    @Override
    public void initialize() {
        // The base call renders the hint and the audio state; the saved title and description are
        // filled in after it.
        super.initialize();
        if (bookmark != null) {
            uiHandler.renderTitle(bookmark.getTitle());
            uiHandler.renderDescription(bookmark.getDescription());
        }
    }

    @Override
    protected void init() {
        super.init();
        bookmark = Cache.get(Key.SELECTED_BOOKMARK);

        // The stored note path is reused as the destination, so saving writes the note back to the
        // same file.
        audioPath = bookmark.getAudioPath();
        if (audioPath != null) {
            try {
                // If the copy fails, the exception is printed and the state is still set to
                // HAS_RECORDING.
                Files.copy(new File(audioPath), new File(tmpAudioPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            state = AudioState.HAS_RECORDING;
        } else {
            // Same folder-per-content and random file name as for a new bookmark, so recording a
            // first note here works the same way.
            audioPath = Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode() + "/" + UUID.randomUUID().toString();
            File dir = new File(Storage.getInstance().getAudioNotesDir() + "/" + content.hashCode());
            dir.mkdirs();
        }
    }

    @Override
    protected String getNumberedTitle(List<Bookmark> bookmarks, String title) {
        int count = Stream.of(bookmarks)
                .filter(bookmark -> {
                    // The bookmark being edited is left out of the count. When it is the only
                    // bookmark titled "Intro", the hint for chapter "Intro" stays "Intro" rather
                    // than "Intro - 1".
                    return bookmark.getTitle().contains(title) && !Objects.equals(bookmark.getId(), this.bookmark != null ? this.bookmark.getId() : -1);
                })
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
    protected String getCurrentChapter() {
        String chapter = "";
        for (NavigationElement navigationElement : book.getNavigationElements(content.getParseInfo())) {
            // The chapter comes from the bookmark's own saved reference rather than from the
            // playback position.
            String ref = bookmark.getNcxRef();
            if (navigationElement.getElementID().equals(ref)) {
                chapter = Html.fromHtml(navigationElement.getTitle()).toString();
                break;
            }
        }
        return chapter;
    }

    @Override
    protected void onValidInput(String title, String description) {
        for (Bookmark alreadyExistingBookmark : bookmarks) {
            // Only another bookmark with exactly the same title is a clash; keeping this
            // bookmark's own title is allowed because the ids are compared.
            if (alreadyExistingBookmark.getTitle().equals(title) && !bookmark.getId().equals(alreadyExistingBookmark.getId())) {
                renderLoading(false);
                uiHandler.renderTitleError(R.string.edit_bookmark_error_duplicate_title);
                return;
            }
        }

        // Done before the update so the saved record points at the note's final path, or at null
        // when the audio note was removed in the dialog.
        bookmark.setAudioPath(buildAndGetFinalPath());

        addDisposable(BookmarkManager.getInstance().updateBookmark(
                content,
                content.getCurrentVolume(),
                bookmark,
                title,
                description)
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

    public void deleteBookmark() {
        // Everything inside runs only when the user confirms; the delete call is made directly
        // inside the callback, not through a scheduler.
        uiHandler.renderDeleteBookmarkConfirmation(() -> {
            uiHandler.renderLoading(true);
            BookmarkManager.getInstance().deleteBookmark(bookmark);
            renderLoading(false);
            // Tells RxBus subscribers that a bookmark was removed; BookmarkEditedEvent plays the
            // same role after a save.
            RxBus.getInstance().post(new BookmarkDeletedEvent());
            uiHandler.renderBookmarks();
        });
    }

    public void cancel() {
        uiHandler.renderBookmarks();
    }

    public interface UIHandler extends BookmarkDialogController.UIHandler {
        void renderBookmarks();

        void renderDeleteBookmarkConfirmation(Action action);

        void renderTitle(String title);

        void renderDescription(String description);
    }

    public static class BookmarkDeletedEvent {

    }

    public static class BookmarkEditedEvent {

    }
}
