/*
 * Contract for a player: state getters, setters for rate, mute and volume, playback commands, and
 * on... methods through which events reach the player. Several callbacks carry an int seekStateId
 * alongside times in milliseconds.
 */
package app.bridge3;

import com.telnetro.readingsystem.base.SyncMediaPlayerErrorType;
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData;

public interface SyncMediaPlayer2 {
    int getApproximateElapsedTimeMs();
    boolean getAtEnd();
    boolean getAtStart();
    boolean getPaused();
    boolean getReady();
    boolean getSeeking();
    SyncMediaTimelinePositionData getTimelinePosition();
    int getTotalDurationMs();

    boolean getBuffering();
    double getPlaybackRate();
    void setPlaybackRate(double d);
    boolean getMuted();
    void setMuted(boolean b);
    double getVolume();
    void setVolume(double v);
    boolean getWaitingForReaderViewSynchronization();

    void onClosed();

    //Playback
    void pause();
    void play();
    /**
     * Takes an int like getApproximateElapsedTimeMs and getTotalDurationMs, so all three share one
     * millisecond scale.
     */
    void seekToApproximateTimeMs(int timeMs);
    void seekToNextSegment();
    void seekToPreviousSegment();
    void seekToTimelinePosition(SyncMediaTimelinePositionData timelinePosition);

    void onBufferingChanged(int seekStateID, boolean buffering);
    void onEnded();
    /**
     * The argument order is exception, seek state id, then error type.
     */
    void onError2(Exception errorDetails, int seekStateId, SyncMediaPlayerErrorType errorType);
    void onReadyChanged(boolean ready);
    void onSeekCompleted(int seekStateId);
    void onSegmentStateChanged(int segmentIndex, boolean ready);
    /**
     * Four int parameters in the order elapsed, offset, seek state id, pending seek target; a
     * swapped argument compiles silently.
     */
    void onTimeUpdate(int elapsedTimeMs, int calculatedOffsetMs, int seekStateId, int pendingSeekTargetMs);
    void onTimelinePositionChanged2(SyncMediaTimelinePositionData timelinePositionData);
    /**
     * reason is a bare int, so the interface itself fixes no set of values for it.
     */
    void onTimelinePositionUpdated(SyncMediaTimelinePositionData timelinePositionData, int seekStateId, int calculatedOffsetMs, int reason);
}
