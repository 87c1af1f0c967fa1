/*
 * Receives a time in milliseconds from the audio player and recorder.
 */
package be.jalrato.daisyonlineandroid.app.core.bookmark;

public interface ProgressListener {
    void onProgress(long timeInMs);
}
