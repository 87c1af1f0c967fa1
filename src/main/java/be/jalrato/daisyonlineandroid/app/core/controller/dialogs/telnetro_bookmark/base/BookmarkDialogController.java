/*
 * Shared base for the add and edit bookmark dialogs. The constructor calls the overridable init(),
 * which registers this controller as listener on a recorder and a player, reads the content,
 * location and chapter title from the cached EPUB bookmark, loads the content's non-deleted
 * bookmarks and creates a temp file in the cache directory. Recording and playback both use that
 * temp file, and an AudioState that follows the recorder and player callbacks decides which audio
 * actions are allowed and what the UI shows. confirm() fills in a numbered default title and
 * passes control to the subclass's onValidInput. buildAndGetFinalPath moves the recording to
 * audioPath, and destroy() deletes the temp file.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.telnetro_bookmark.base;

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
import be.jalrato.daisyonlineandroid.app.core.controller.EpubReaderController;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.framework.core.controller.DialogFragmentPermissionController;
import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;
import be.jalrato.daisyonlineandroid.framework.core.permission.Permissible;

import com.annimon.stream.Stream;
import com.telnetro.core.locator.SimpleLocatorData;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class BookmarkDialogController extends DialogFragmentPermissionController implements BookmarkAudioRecorder.StateChangedListener, BookmarkAudioPlayer.StateChangedListener, ProgressListener {

    private static final String TEMP_FILE = "bookmark_audio";

    /**
     * Starts as NONE; a subclass may change it in init(), and initialize() renders it.
     */
    protected AudioState state = AudioState.NONE;

    private final UIHandler uiHandler;

    private BookmarkAudioRecorder recorder;
    private BookmarkAudioPlayer player;

    protected Content content;
    protected SimpleLocatorData locatorData;
    protected String title;
    protected List<Bookmark> bookmarks;

    protected String audioPath;
    protected String tmpAudioPath;

    /**
     * Blocks a second confirm while a save is running; renderLoading(false) clears it.
     */
    private boolean isLoading;

    protected BookmarkDialogController(UIHandler uiHandler, Context context) {
        super(uiHandler, context.getApplicationContext());
        this.uiHandler = uiHandler;
        // Because init() runs from this constructor, subclass overrides run before the subclass
        // constructor bodies and cannot rely on fields those bodies assign.
        init();
    }

    @Override
    protected void destroy() {
        super.destroy();

        // tmpAudioPath is null when creating the temp file failed.
        if (tmpAudioPath != null) {
            Files.delete(new File(tmpAudioPath));
        }
    }

    @Override
    protected void stop() {
        super.stop();

        renderLoading(false);
    }

    @Override
    public void updateContext(Context context) {
        // Only the field is replaced; the player keeps the context it was given in init().
        this.context = context;
    }

    public void initialize() {
        // The hint shows the title that confirm uses when the field is left empty.
        // setStateInternal then syncs the UI with any state init() set.
        uiHandler.renderHint(getNumberedTitle(bookmarks, getCurrentChapter()));

        setStateInternal(state);
    }

    public void confirm(String title, String description) {
        if (!isLoading) {
            renderLoading(true);

            // An empty title is replaced by the numbered default. The description is passed
            // through unchanged when empty or null and trimmed otherwise; the title is not
            // trimmed.
            onValidInput(TextUtils.isEmpty(title) ? getNumberedTitle(bookmarks, getCurrentChapter()) : title, TextUtils.isEmpty(description) ? description : description.trim());
        }
    }

    public void startRecording() {
        // Ignored while playing or recording. From NONE or HAS_RECORDING, recording starts into
        // the same temp file.
        if (state == AudioState.PLAYING || state == AudioState.RECORDING) {
            return;
        }

        // Recording starts from this Permissible's run(); a denial does nothing here, and an
        // IOException shows the recording error.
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
            public void run() {
                try {
                    recordAudio();
                } catch (IOException e) {
                    uiHandler.renderRecordingError();
                    e.printStackTrace();
                }
            }

            @Override
            public void denied() {
            }
        });
    }

    public void pausePlayer() {
        if (state == AudioState.PLAYING) {
            player.pause();
        }
    }

    public void stopRecording() {
        if (state == AudioState.RECORDING) {
            recorder.stop();
        }
    }

    public void playAudio() {
        // Allowed only from HAS_RECORDING. The switch to PLAYING comes from the player callback,
        // not from this method.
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

        // Playback is stopped before the file it reads is deleted.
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

        addSingleDisposable(0, recorder);
        addSingleDisposable(1, player);

        // TELNETRO_BOOKMARK must be cached before construction. A missing entry fails here.
        EpubReaderController.EpubBookmark telnetroBookmark = Cache.get(Key.TELNETRO_BOOKMARK);
        content = telnetroBookmark.getContent();
        locatorData = telnetroBookmark.getLocation();
        title = telnetroBookmark.getTitle();

        // Deleted bookmarks are filtered out, so they count toward neither title numbering nor the
        // duplicate checks.
        bookmarks = Stream.of(BookmarkManager.getInstance().getBookmarksFromDatabase(content, null)).filter(bookmark -> !bookmark.isDeleted()).toList();

        try {
            // On failure tmpAudioPath stays null.
            tmpAudioPath = File.createTempFile(TEMP_FILE, null, context.getCacheDir()).getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void renderLoading(boolean isLoading) {
        // The flag is stored before rendering, so confirm's guard always matches what the UI
        // shows.
        this.isLoading = isLoading;
        uiHandler.renderLoading(isLoading);
    }

    protected String buildAndGetFinalPath() {
        // Always removes the file at audioPath, so a recording deleted in the dialog is also gone
        // once saved. Returns null when there is no recording or the copy fails.
        Files.delete(new File(audioPath));

        if (state == AudioState.HAS_RECORDING) {
            File tmp = new File(tmpAudioPath);
            try {
                Files.copy(tmp, new File(audioPath));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // The temp file is deleted and audioPath returned once the copy succeeded.
            tmp.delete();
            return audioPath;
        }

        return null;
    }

    /**
     * Every change to state and the matching UI render go through here, from initialize, delete
     * and both listener callbacks.
     */
    private void setStateInternal(AudioState state) {
        this.state = state;

        switch (state) {
            case RECORDING:
                uiHandler.renderRecording();
                break;

            case PLAYING:
                uiHandler.renderPlaying();
                break;

            case HAS_RECORDING:
                uiHandler.renderHasAudio();
                break;

            case NONE:
                uiHandler.renderNoAudio();
                break;
        }
    }

    private void recordAudio() throws IOException {
        recorder.record(tmpAudioPath);
    }

    private void delete() {
        // Only the temp file is removed; a saved note at audioPath stays until
        // buildAndGetFinalPath deletes it on save.
        Files.delete(new File(tmpAudioPath));
        setStateInternal(AudioState.NONE);
    }

    @Override
    public void onStateChanged(BookmarkAudioRecorder.RecordState state) {
        // Recorder states other than RECORDING and STOPPED leave the dialog state unchanged.
        switch (state) {
            case RECORDING:
                setStateInternal(AudioState.RECORDING);
                break;

            case STOPPED:
                setStateInternal(AudioState.HAS_RECORDING);
                break;
        }
    }

    @Override
    public void onStateChanged(BookmarkAudioPlayer.PlayerState state) {
        switch (state) {
            case PLAYING:
                setStateInternal(AudioState.PLAYING);
                break;

            // Both pause and stop return to HAS_RECORDING, which lets playAudio and
            // deleteAudioNote run again.
            case PAUSED:
            case STOPPED:
                setStateInternal(AudioState.HAS_RECORDING);
                break;
        }
    }

    @Override
    public void onProgress(long position) {
        uiHandler.renderProgress(position);
    }

    protected abstract String getCurrentChapter();

    protected abstract String getNumberedTitle(List<Bookmark> bookmarks, String title);

    protected abstract void onValidInput(String title, String description);

    /**
     * NONE means no note in the temp file; HAS_RECORDING means a note exists and neither the
     * recorder nor the player is active.
     */
    public enum AudioState {
        RECORDING, PLAYING, HAS_RECORDING, NONE
    }

    public interface UIHandler extends PermissionController.UIHandler {

        void renderHint(String hint);

        void renderLoading(boolean loading);

        void renderNoAudio();
        void renderRecording();
        void renderRecordingError();
        void renderHasAudio();
        void renderPlaying();
        void renderPlayingError();
        void renderProgress(long position);

        void renderTitleError(int message);
    }
}
