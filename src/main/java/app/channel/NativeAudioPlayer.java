package app.channel;

import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData;

public interface NativeAudioPlayer {

    void play2();

    void pause2();

    /**
     * seek takes a double; seekToTimelinePosition2 takes an id plus a timeline position.
     */
    void seek(double value);

    void setPlaybackRate2(double rate);

    void setMuted2(boolean mute);

    void seekToTimelinePosition2(int id, SyncMediaTimelinePositionData position);
}
