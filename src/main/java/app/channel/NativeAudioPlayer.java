/*
 * Controls native audio playback: play, pause, volume, playback rate, mute, and seeking to a
 * timeline position for an integer id.
 */
package app.channel;

import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData;

public interface NativeAudioPlayer {

    void play2();

    void pause2();

    void setVolume2(double volume);

    void setPlaybackRate2(double rate);

    void setMuted2(boolean mute);

    void seekToTimelinePosition2(int id, SyncMediaTimelinePositionData position);
}
