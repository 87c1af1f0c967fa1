/*
 * Records microphone audio into a 3GPP/AMR-NB file through one reusable MediaRecorder and tracks
 * RECORDING or STOPPED. record() configures, prepares and starts the recorder; stop() stops it and
 * resets it so the same instance can record again. Both go through setStateInternal, which runs an
 * Rx timer that reports elapsed milliseconds on the main thread and then notifies the state
 * listener. Recording stops by itself when the five-minute limit is reached.
 */
package be.jalrato.daisyonlineandroid.app.core.bookmark;

import android.media.MediaRecorder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class BookmarkAudioRecorder implements Disposable {

    private static final long DEFAULT_PROGRESS_INTERVAL = 1000L;
    private static final int MAX_RECODING_TIME = 300000; // 5 minutes

    public interface StateChangedListener {
        void onStateChanged(RecordState state);
    }

    public enum RecordState {
        RECORDING,
        STOPPED
    }

    private final MediaRecorder recorder = new MediaRecorder();
    private ProgressListener progressListener;
    private long progressInterval;
    private StateChangedListener stateChangedListener;
    private RecordState state = RecordState.STOPPED;

    private Disposable disposable;
    private boolean released;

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

    public void record(String audioPath) throws IOException {
        // Ignored while already recording. The info listener turns the five-minute limit into a
        // normal stop(), so the listeners see 0 and STOPPED.
        if (this.state == RecordState.STOPPED) {
            this.recorder.setMaxDuration(MAX_RECODING_TIME);
            this.recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stop();
                }
            });
            try {
                // MediaRecorder requires this order: audio source, then output format, then
                // encoder and output file, then prepare and start.
                this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                this.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                this.recorder.setOutputFile(audioPath);

                this.recorder.prepare();
                this.recorder.start();
            } catch (IOException | RuntimeException ex) {
                // Resetting returns the recorder to its initial state so a later record() can
                // configure it again; the state stays STOPPED and the error is rethrown.
                this.recorder.reset();
                throw ex;
            }

            setStateInternal(RecordState.RECORDING);
        }
    }

    public void stop() {
        if (this.state != RecordState.STOPPED) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example when stop comes right after start. It is ignored so that the reset
                // and the STOPPED notification still happen.
                this.recorder.stop();
            } catch (RuntimeException ex) {
                // ignore
            }
            this.recorder.reset();

            setStateInternal(RecordState.STOPPED);
        }
    }

    private void setStateInternal(RecordState newState) {
        if (newState == RecordState.RECORDING) {
            this.disposable = startProgressTimer(elapsed -> {
                if (this.progressListener != null) {
                    this.progressListener.onProgress(elapsed);
                }
            });
        } else {
            if (this.disposable != null) {
                this.disposable.dispose();
            }
            if (this.progressListener != null) {
                this.progressListener.onProgress(0L);
            }
        }
        this.state = newState;
        if (this.stateChangedListener != null) {
            this.stateChangedListener.onStateChanged(newState);
        }
    }

    private Disposable startProgressTimer(Consumer<Long> callback) {
        return Observable.interval(this.progressInterval, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(tick -> this.progressInterval * (tick + 1))
                .subscribe(
                        callback,
                        throwable -> { /* ignore */ }
                );
    }

    @Override
    public void dispose() {
        if (this.disposable != null) {
            this.disposable.dispose();
        }
        // After release the recorder cannot be configured again, so this instance can no longer
        // record.
        this.recorder.release();
        this.released = true;
    }

    @Override
    public boolean isDisposed() {
        return this.released;
    }
}
