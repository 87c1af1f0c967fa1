/*
 * Plays one local audio file at a time with ExoPlayer and keeps its own PLAYING, PAUSED or STOPPED
 * state, which every public call checks before touching the player. Each state change goes through
 * setStateInternal. That method starts or cancels an Rx interval timer, which reports the playback
 * position to the progress listener on the main thread, and then notifies the state listener.
 * Playing to the end falls back to STOPPED, so the next play() prepares the file again, and any
 * loss of audio focus pauses playback.
 */
package be.jalrato.daisyonlineandroid.app.core.bookmark;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class BookmarkAudioPlayer implements AudioManager.OnAudioFocusChangeListener, Disposable {

    /**
     * Default gap between position reports, in milliseconds, used by the one-argument
     * setProgressListener.
     */
    private static final long DEFAULT_PROGRESS_INTERVAL = 1000L;

    public interface StateChangedListener {
        void onStateChanged(PlayerState state);
    }

    public enum PlayerState {
        PLAYING,
        PAUSED,
        STOPPED
    }

    private final AudioManager audioManager;
    private final SimpleExoPlayer player;
    private ProgressListener progressListener;
    /**
     * Read only when a timer starts, so a change during playback takes effect at the next
     * transition into PLAYING.
     */
    private long progressInterval;
    private StateChangedListener stateChangedListener;
    private PlayerState state = PlayerState.STOPPED;
    private Disposable disposable;
    private boolean disposed;

    public BookmarkAudioPlayer(Context context) {
        this.player = new SimpleExoPlayer.Builder(context).build();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) { // value: 4
                    // Going through stop() makes the listeners see STOPPED and position 0, and
                    // makes the next play() prepare the file again.
                    BookmarkAudioPlayer.this.stop();
                }
            }
        });
    }

    public void setStateChangedListener(StateChangedListener stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        setProgressListener(progressListener, DEFAULT_PROGRESS_INTERVAL);
    }

    public void setProgressListener(ProgressListener progressListener, long interval) {
        this.progressListener = progressListener;
        this.progressInterval = interval;
    }

    public void play(String audioPath) throws IOException {
        // A call while already PLAYING does nothing. From STOPPED the file is opened and prepared;
        // from PAUSED the prepared source is resumed and audioPath is ignored.
        if (this.state != PlayerState.PLAYING) {
            if (this.state == PlayerState.STOPPED) {
                this.player.prepare(getAudioSource(Uri.fromFile(new File(audioPath))));
            }
            this.player.setPlayWhenReady(true);
            setStateInternal(PlayerState.PLAYING);
            // Focus is requested after the state is already PLAYING, so a loss reported right away
            // finds PLAYING and pauses.
            this.audioManager.requestAudioFocus(
                    this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void pause() {
        if (this.state == PlayerState.PLAYING) {
            this.player.setPlayWhenReady(false);
            setStateInternal(PlayerState.PAUSED);
        }
    }

    public void stop() {
        // Nothing is sent to the listeners when already STOPPED; otherwise they receive position 0
        // and then STOPPED.
        if (this.state != PlayerState.STOPPED) {
            this.player.stop();
            setStateInternal(PlayerState.STOPPED);
        }
    }

    /**
     * Opening the file here makes a missing or unreadable file fail with IOException inside
     * play(). The factory hands out this same source every time.
     */
    private MediaSource getAudioSource(Uri audioUri) throws IOException {
        DataSpec dataSpec = new DataSpec(audioUri);
        final FileDataSource fileDataSource = new FileDataSource();
        fileDataSource.open(dataSpec);
        fileDataSource.close();

        DataSource.Factory factory = () -> fileDataSource;
        ProgressiveMediaSource audioSource =
                new ProgressiveMediaSource.Factory(factory).createMediaSource(
                        new MediaItem.Builder().
                        setUri(audioUri).
                        build());
        return audioSource;
    }

    /**
     * Progress callbacks run before the state field changes and the state listener runs last, so a
     * progress listener sees the old state. Entering PLAYING starts a new timer. PAUSED sends the
     * current position once and STOPPED sends 0: pausing at 42 s reports 42000, then PAUSED.
     */
    private void setStateInternal(PlayerState newState) {
        if (newState == PlayerState.PLAYING) {
            this.disposable = startProgressTimer(unused -> {
                if (this.progressListener != null) {
                    this.progressListener.onProgress(this.player.getCurrentPosition());
                }
            });
        } else {
            if (this.disposable != null) {
                this.disposable.dispose();
            }
            if (this.progressListener != null) {
                this.progressListener.onProgress(newState == PlayerState.PAUSED ? this.player.getCurrentPosition() : 0L);
            }
        }
        this.state = newState;
        if (this.stateChangedListener != null) {
            this.stateChangedListener.onStateChanged(newState);
        }
    }

    private Disposable startProgressTimer(Consumer<Long> callback) {
        // interval waits one full period before its first tick, so with the default 1000 ms the
        // first report comes about a second after play. Ticks move to the main thread before the
        // callback reads the player, and errors are dropped.
        return Observable.interval(this.progressInterval, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        callback,
                        throwable -> { /* ignore */ }
                );
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // AudioManager focus-loss codes are negative and gains are positive, so any loss,
        // transient or not, pauses; regaining focus does not resume.
        if (focusChange <= 0 && this.state == PlayerState.PLAYING) {
            pause();
        }
    }

    @Override
    public void dispose() {
        if (this.disposable != null) {
            this.disposable.dispose();
        }
        this.player.release();
        this.audioManager.abandonAudioFocus(this);
        this.disposed = true;
    }

    @Override
    public boolean isDisposed() {
        return this.disposed;
    }
}
