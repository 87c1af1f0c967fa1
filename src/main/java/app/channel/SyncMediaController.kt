/*
 * Forwards synchronized-media queries to the native bridge on the sync media timeline channel and
 * hands out per-track players through an optional ReaderFactory. Each suspend method builds a
 * matching outgoing request, sends it through bridgeInput, awaits the reply and casts it to the
 * paired incoming response type. The factory is shared state: setInteractor must run before
 * getMediaTrack can return anything.
 */
package app.channel

import app.audio.SyncMediaSetInitialStateResponse
import app.reader.SyncMediaPlayerImpl
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingRequest
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData

class SyncMediaController : NativeBridgeChannel() {
    override val channelId = NativeBridgeChannelId.SYNC_MEDIA_TIMELINE

    private var interactor: ReaderFactory? = null

    suspend fun fetchLocator(playerId: Int, position: SyncMediaTimelinePositionData): SimpleLocatorData {
        val request = SyncMediaOutgoingRequest.FetchLocator(playerId, position)
        // A reply of any other response type makes this cast throw ClassCastException instead of
        // returning.
        val response = bridgeInput.request(request, channelId).await() as SyncMediaIncomingResponse.FetchLocator
        return response.locator
    }

    suspend fun fetchTimelinePosition(playerId: Int, location: WebClientLocation): SyncMediaTimelinePositionData {
        val request = SyncMediaOutgoingRequest.FetchTimelinePosition(playerId, location)
        val response =
            bridgeInput.request(request, channelId).await() as SyncMediaIncomingResponse.FetchTimelinePosition
        return response.timelinePositionData
    }

    suspend fun fetchTimelineRange(playerId: Int, locator: SimpleLocatorData): SyncMediaTimelineRangeData {
        val request = SyncMediaOutgoingRequest.FetchTimelineRange(playerId, locator)
        val response = bridgeInput.request(request, channelId).await() as SyncMediaIncomingResponse.FetchTimelineRange
        return response.timelineRangeData
    }

    fun getMediaTrack(mediaTrackId: Int): SyncMediaPlayerImpl? {
        // Returns null until setInteractor has been called.
        return interactor?.createReader(mediaTrackId)
    }

    fun setInteractor(interactor: ReaderFactory) {
        this.interactor = interactor
    }

    suspend fun setInitialState(
        playerId: Int,
        usingMediaPlayerByDefault: Boolean,
        muted: Boolean,
        currentTimelinePositionData: SyncMediaTimelinePositionData,
        supportedTimelineOverlapSettingsDtos: List<SupportedTimelineOverlapSettingsDto>,
        seekStateId: Int
    ): SyncMediaSetInitialStateResponse {
        // The caller's seekStateId travels with the request.
        val request = SyncMediaOutgoingRequest.SetInitialState(
            playerId = playerId,
            seekStateId = seekStateId,
            usingMediaPlayerByDefault = usingMediaPlayerByDefault,
            muted = muted,
            currentTimelinePositionData = currentTimelinePositionData,
            supportedTimelineOverlapSettingsDtos = supportedTimelineOverlapSettingsDtos
        )
        val response = bridgeInput.request(request, channelId).await() as SyncMediaIncomingResponse.SetInitialState
        // Only the reply's seekStateId and approximateElapsedTimeMs are carried into the app-level
        // result; other reply fields are dropped.
        return SyncMediaSetInitialStateResponse(
            response.seekStateId,
            response.approximateElapsedTimeMs
        )
    }
}
