/*
 * Shared base for the add and edit bookmark dialogs. It loads the open DAISY content and its
 * bookmarks that are not marked deleted. It owns a recorder and a player that share one temporary
 * audio file, and tracks their combined AudioState so that each audio action runs only in a
 * matching state. The constructor calls init, which subclasses extend, and initialize renders a
 * numbered chapter hint plus the current audio state. confirm fills in an empty title, trims the
 * description and hands off to onValidInput; buildAndGetFinalPath moves the temporary recording to
 * the subclass's audioPath. destroy removes the temporary file.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.base;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkAudioPlayer;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkAudioRecorder;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.bookmark.ProgressListener;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.framework.core.controller.DialogFragmentPermissionController;
import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;
import be.jalrato.daisyonlineandroid.framework.core.permission.Permissible;

import com.annimon.stream.Stream;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class BookmarkDialogController extends DialogFragmentPermissionController implements BookmarkAudioRecorder.StateChangedListener, BookmarkAudioPlayer.StateChangedListener, ProgressListener {

    private static final String TEMP_FILE = "bookmark_audio";

    private final UIHandler uiHandler;

    /**
     * Bookmarks of the current volume that are not flagged deleted, loaded once in init and used
     * for title hints and duplicate checks.
     */
    protected List<Bookmark> bookmarks;

    /**
     * A subclass's init may set it directly; initialize then renders it through setStateInternal,
     * and after that the recorder and player callbacks move it on.
     */
    protected AudioState state = AudioState.NONE;

    private BookmarkAudioRecorder recorder;

    private BookmarkAudioPlayer player;

    protected String audioPath;

    /**
     * Scratch file in the app cache directory where recordings are made and played back; it stays
     * null if creating it failed.
     */
    protected String tmpAudioPath;

    protected Content content;

    protected AsyncDaisyBook book;

    /**
     * Mirrors the last renderLoading call; while it is true, confirm ignores further calls.
     */
    private boolean isLoading;

    protected BookmarkDialogController(UIHandler uiHandler, Context context) {
        // The application context is passed up instead of the given one; updateContext can replace
        // it later.
        super(uiHandler, context.getApplicationContext());
        this.uiHandler = uiHandler;
        // Runs before any subclass constructor body, so a subclass override of init cannot rely on
        // fields that the subclass sets in its constructor.
        init();
    }

    @Override
    protected void destroy() {
        super.destroy();

        if (tmpAudioPath != null) {
            Files.delete(new File(tmpAudioPath));
        }
    }

    @Override
    protected void stop() {
        super.stop();
        // Clears the loading flag when the dialog stops, so a later confirm is not blocked.
        renderLoading(false);
    }

    @Override
    public void updateContext(Context context) {
        this.context = context;
    }

    public void initialize() {
        uiHandler.renderHint(getNumberedTitle(bookmarks, getCurrentChapter()));
        setStateInternal(state);
    }

    protected abstract String getNumberedTitle(List<Bookmark> bookmarks, String title);

    protected abstract String getCurrentChapter();

    public void confirm(String title, String description) {
        // Guards against double submits; the flag stays set until a subclass clears it or stop
        // runs.
        if (isLoading) {
            return;
        }

        renderLoading(true);
        // an empty title falls back to the numbered chapter title
        if (TextUtils.isEmpty(title)) {
            title = getNumberedTitle(bookmarks, getCurrentChapter());
        }

        // A null description passes through as null.
        if (description != null) {
            description = description.trim();
        }

        onValidInput(title, description);
    }

    protected abstract void onValidInput(String title, String description);

    public void startRecording() {
        // Recording is refused while playing or already recording. It is allowed from NONE or
        // HAS_RECORDING and records into the same temporary file as any earlier take.
        if (state == AudioState.PLAYING || state == AudioState.RECORDING) {
            return;
        }

        // The permission check decides whether run is called; a denial leaves the state unchanged.
        eval(new Permissible() {
            @Override
            public String getPermission() {
                return Manifest.permission.RECORD_AUDIO;
            }

            @Override
            public int getRationale() {
                return R.string.bookmark_record_audio_permission_rationale;
            }

            @Override
            public void denied() {
                // do nothing
            }

            @Override
            public void run() {
                try {
                    recordAudio();
                } catch (IOException e) {
                    uiHandler.renderRecordingError();
                    e.printStackTrace();
                }
            }
        });
    }

    public void pausePlayer() {
        if (state != AudioState.PLAYING) {
            return;
        }
        player.pause();
    }

    public void stopRecording() {
        if (state != AudioState.RECORDING) {
            return;
        }
        recorder.stop();
    }

    public void playAudio() {
        if (state != AudioState.HAS_RECORDING) {
            return;
        }
        try {
            player.play(tmpAudioPath);
        } catch (IOException e) {
            uiHandler.renderPlayingError();
            e.printStackTrace();
        }
    }

    public void deleteAudioNote() {
        if (state != AudioState.HAS_RECORDING) {
            return;
        }
        // Stops the player first; delete then removes the temporary file and sets the state to
        // NONE.
        player.stop();
        delete();
    }

    protected void init() {
        recorder = new BookmarkAudioRecorder();
        recorder.setStateChangedListener(this);
        recorder.setProgressListener(this);
        player = new BookmarkAudioPlayer(context);
        player.setStateChangedListener(this);
        player.setProgressListener(this);
        // Handed to the base controller as disposables under the keys 0 and 1.
        addSingleDisposable(0, recorder);
        addSingleDisposable(1, player);

        Readable readable = Cache.get(Key.READABLE);
        // content and book stay null when the cached readable is not a DaisyReadable.
        if (readable instanceof DaisyReadable) {
            DaisyReadable daisyReadable = (DaisyReadable) readable;
            content = daisyReadable.content;
            book = daisyReadable.source;
        }

        BookmarkManager bookmarkManager = BookmarkManager.getInstance();
        // Only the bookmarks of the current volume are fetched.
        bookmarks = Stream.of(bookmarkManager.getBookmarksFromDatabase(content, content.getCurrentVolume()))
                .filter(bookmark -> !bookmark.isDeleted())
                .toList();

        try {
            // createTempFile picks a unique name starting with "bookmark_audio" and, because the
            // suffix is null, ending in ".tmp".
            tmpAudioPath = File.createTempFile(TEMP_FILE, null, context.getCacheDir()).getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    protected void renderLoading(boolean loading) {
        isLoading = loading;
        uiHandler.renderLoading(loading);
    }

    protected String buildAndGetFinalPath() {
        // The old file at audioPath is deleted first in every case, so saving without a recording
        // removes an existing note.
        Files.delete(new File(audioPath));
        if (state != AudioState.HAS_RECORDING) {
            return null;
        }

        final File f = new File(tmpAudioPath);
        try {
            Files.copy(f, new File(audioPath));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The temporary file is removed only after a successful copy; when the copy fails, it is
        // kept and null is returned.
        f.delete();
        return audioPath;
    }

    private void setStateInternal(AudioState state) {
        this.state = state;
        // Each state maps to exactly one render call, which keeps the UI in step with the stored
        // state.
        switch (state) {
            case NONE:
                uiHandler.renderNoAudio();
                break;

            case PLAYING:
                uiHandler.renderPlaying();
                break;

            case HAS_RECORDING:
                uiHandler.renderHasAudio();
                break;

            case RECORDING:
                uiHandler.renderRecording();
                break;
        }
    }

    private void recordAudio() throws IOException {
        recorder.record(tmpAudioPath);
    }

    private void delete() {
        Files.delete(new File(tmpAudioPath));
        setStateInternal(AudioState.NONE);
    }

    @Override
    public void onStateChanged(BookmarkAudioRecorder.RecordState state) {
        // A stopped recorder means a take now exists; any other recorder state leaves the state as
        // it is.
        switch (state) {
            case STOPPED:
                setStateInternal(AudioState.HAS_RECORDING);
                break;

            case RECORDING:
                setStateInternal(AudioState.RECORDING);
                break;
        }
    }

    @Override
    public void onStateChanged(BookmarkAudioPlayer.PlayerState state) {
        switch (state) {
            // Stopping or pausing playback returns to HAS_RECORDING, the state that playAudio and
            // deleteAudioNote require.
            case STOPPED:
            case PAUSED:
                setStateInternal(AudioState.HAS_RECORDING);
                break;

            case PLAYING:
                setStateInternal(AudioState.PLAYING);
                break;
        }
    }

    @Override
    public void onProgress(long progress) {
        uiHandler.renderProgress(progress);
    }

    public enum AudioState {
        RECORDING,
        PLAYING,
        HAS_RECORDING,
        NONE
    }

    public interface UIHandler extends PermissionController.UIHandler {
        void renderHint(String text);

        void renderHasAudio();

        void renderNoAudio();

        void renderPlaying();

        void renderRecording();

        void renderLoading(boolean loading);

        void renderProgress(long progress);

        void renderPlayingError();

        void renderRecordingError();

        void renderTitleError(int rId);
    }
}
