/*
 * Exposes five engine module objects through getters, each best understood by its return type,
 * plus destroy for tearing the set down.
 */
package app.channel;

public interface ReadingSystemModules {

    ContentPositionTimelineChannel getAnnotationController();

    TtsSynthesizerRegistry getPageNavigator();

    NativeAudioPlayerChannel getNativeAudioPlayerChannel();

    SyncMediaController getSearchController();

    void destroy();

    ResourceProviderBridge getViewportController();
}
