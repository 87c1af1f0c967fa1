/*
 * Methods run in two directions. Three take a timeline range, with either an AudioTimeline2 or a
 * list of timeline positions, and return a single timeline position. The other three take a
 * PlaybackAudioTimelinePosition, the position list and the audio timeline, and return a range or a
 * time.
 */
package syncmedia;

import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData;
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData;

import java.util.List;

import app.audio.AudioTimeline2;
import app.audio.PlaybackAudioTimelinePosition;

/**
 * Converts between sync media timeline positions and ranges and positions on the audio timeline.
 */
public interface TimelinePositionResolver {
    /**
     * Differs from resolvePositionForRange only by the extra int segment index passed first.
     */
    SyncMediaTimelinePositionData resolvePositionAt(int originalSegmenIndex, SyncMediaTimelineRangeData range, AudioTimeline2 audioTimeline2);
    /**
     * Works from the supplied list alone, with no audio timeline.
     */
    SyncMediaTimelinePositionData findPositionWithin(SyncMediaTimelineRangeData range, List<SyncMediaTimelinePositionData> timelinePositions);
    SyncMediaTimelinePositionData resolvePositionForRange(SyncMediaTimelineRangeData range, AudioTimeline2 audioTimeline2);
    SyncMediaTimelineRangeData resolveRangeForAudio(PlaybackAudioTimelinePosition audioPosition, List<SyncMediaTimelinePositionData> timelinePositions,
                                                    AudioTimeline2 audioTimeline2);
    /**
     * Both time methods return long, while the audio value types hold int, so callers storing the
     * result in those types must narrow it.
     */
    long computeStartTimeMs(PlaybackAudioTimelinePosition audioPosition, List<SyncMediaTimelinePositionData> timelinePositions, AudioTimeline2 audioTimeline2);
    long computeEndTimeMs(PlaybackAudioTimelinePosition audioPosition, List<SyncMediaTimelinePositionData> timelinePositions, AudioTimeline2 audioTimeline2);
}
