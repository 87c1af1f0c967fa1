/*
 * Forwards view-transform commands (applying or removing a transform, or zooming to a client or
 * publication-viewport position or rectangle) to a view over a bridge channel. Every operation
 * comes in two forms. The suspend form builds a ViewOutgoingRequest, sends it through
 * channel.bridgeInput tagged with channel.channelId, waits for the reply and turns the outcome
 * into a TelnetroResult. The callback form hands that suspend form to ResultLauncher on this
 * class's own main-dispatcher scope. No method here reads or changes the constructor values after
 * construction.
 */
package app.reader

import app.channel.ViewBridge
import app.channel.request
import app.navigation.ResultLauncher
import com.telnetro.core.base.Length
import com.telnetro.core.base.LengthUnit
import com.telnetro.core.base.Rect
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.readingsystem.base.ReaderViewTransformManager
import com.telnetro.readingsystem.base.TransformAnimationOptions
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.TransformRectZoomOptions
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * canTransform and activeTransform are stored as given and never touched by any method here, so
 * callers must keep them in step with what the view has actually applied.
 */
class ViewTransformManager(
    override var canTransform: Boolean,
    override var activeTransform: TransformData?,
    val channel: ViewBridge,
) :
    ReaderViewTransformManager, CoroutineScope {

    /**
     * Coroutines started by the callback forms run on the main dispatcher, while the suspend forms
     * run in whatever context their caller uses.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override suspend fun applyTransform(
        data: TransformData?,
        options: TransformAnimationOptions?,
    ): TelnetroResult<Unit> {
        return try {
            // Sending and awaiting share one try, so a throw from either step becomes an Error
            // result instead of reaching the caller.
            channel.bridgeInput.request(ViewOutgoingRequest.ApplyTransform(data, options), channel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (e: Throwable) {
            // Any Throwable is converted with toTelnetroException, so this method reports failure
            // by returning rather than throwing.
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override fun applyTransform(
        data: TransformData?,
        options: TransformAnimationOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Passes this scope, a lambda that calls the suspend overload, and both callbacks to
        // ResultLauncher, and builds no request itself.
        ResultLauncher.launch(this, { applyTransform(data, options) }, onSuccess, onError)
    }

    override suspend fun removeActiveTransform(options: TransformAnimationOptions?): TelnetroResult<Unit> {
        return try {
            // Follows the same send, await and wrap steps as applyTransform, and forwards a null
            // options unchanged.
            channel.bridgeInput.request(ViewOutgoingRequest.RemoveActiveTransform(options), channel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override fun removeActiveTransform(
        options: TransformAnimationOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        ResultLauncher.launch(this, { removeActiveTransform(options) }, onSuccess, onError)
    }

    override suspend fun zoomToClientPosition(
        x: Double,
        y: Double,
        z: Double,
        options: TransformAnimationOptions?,
    ): TelnetroResult<Unit> {
        return try {
             // x, y and z go into the request exactly as given, with no range checks here.
             channel.bridgeInput.request(ViewOutgoingRequest.ZoomToClientPosition(x, y, z, options), channel.channelId).await()
             TelnetroResult.Success(Unit)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override fun zoomToClientPosition(
        x: Double,
        y: Double,
        z: Double,
        options: TransformAnimationOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        ResultLauncher.launch(this, { zoomToClientPosition(x, y, z, options) }, onSuccess, onError)
    }

    override suspend fun zoomToClientRect(
        rect: Rect,
        options: TransformRectZoomOptions?,
    ): TelnetroResult<Unit> {
        return try {
            channel.bridgeInput.request(ViewOutgoingRequest.ZoomToClientRect(rect, options), channel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override fun zoomToClientRect(
        rect: Rect,
        options: TransformRectZoomOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        ResultLauncher.launch(this, { zoomToClientRect(rect, options) }, onSuccess, onError)
    }

    override suspend fun zoomToPublicationViewportPosition(
        x: Length,
        y: Length,
        z: Double,
        options: TransformAnimationOptions?,
    ): TelnetroResult<Unit> {
        return try {
            // x and y are Length values while z stays a plain Double, and none of them is checked
            // before sending.
            channel.bridgeInput.request(ViewOutgoingRequest.ZoomToPublicationViewportPosition(x, y, z, options), channel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override fun zoomToPublicationViewportPosition(
        x: Length,
        y: Length,
        z: Double,
        options: TransformAnimationOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        ResultLauncher.launch(this, { zoomToPublicationViewportPosition(x, y, z, options) }, onSuccess, onError)
    }

    override suspend fun zoomToPublicationViewportRect(
        rect: Rect,
        unit: LengthUnit,
        options: TransformRectZoomOptions?,
    ): TelnetroResult<Unit> {
        return try {
            // A null options is replaced with a default TransformRectZoomOptions(), so this
            // request, unlike the other zoom requests, always carries options.
            channel.bridgeInput.request(ViewOutgoingRequest.ZoomToPublicationViewportRect(rect, unit, options ?: TransformRectZoomOptions()), channel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }


    override fun zoomToPublicationViewportRect(
        rect: Rect,
        unit: LengthUnit,
        options: TransformRectZoomOptions,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // This callback form takes non-null options, so the null default in the suspend overload
        // never applies to calls made through here.
        ResultLauncher.launch(this, { zoomToPublicationViewportRect(rect, unit, options) }, onSuccess, onError)
    }

}
