/*
 * Declares the zoom and pan operations of the reader view: applying or removing a transform, and
 * zooming to a position or rectangle. Positions and rectangles are given either in client
 * coordinates or in publication viewport lengths. Each operation comes in two forms. The suspend
 * form returns a TelnetroResult<Unit>. The callback form reports through onSuccess or onError.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.Length
import com.telnetro.core.base.LengthUnit
import com.telnetro.core.base.Rect
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Zooms and pans the reader view.
 *
 * @property canTransform Whether the active renderer can be transformed.
 * @property activeTransform The transform in effect, or null.
 */
interface ReaderViewTransformManager {
    /**
     * Worth checking before calling the transform methods, since it depends on the active
     * renderer.
     */
    val canTransform: Boolean

    /**
     * Null when no transform is in effect.
     */
    val activeTransform: TransformData?

    suspend fun applyTransform(data: TransformData?, options: TransformAnimationOptions?): TelnetroResult<Unit>

    /**
     * Callback twin of the suspend applyTransform above. Failures arrive as a TelnetroException in
     * onError.
     */
    fun applyTransform(data: TransformData?, options: TransformAnimationOptions?, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit)

    suspend fun removeActiveTransform(options: TransformAnimationOptions?): TelnetroResult<Unit>

    fun removeActiveTransform(options: TransformAnimationOptions?, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit)

    /**
     * Client coordinates are plain numbers, unlike the Length values of the publication viewport
     * variants below.
     */
    suspend fun zoomToClientPosition(x: Double, y: Double, z: Double, options: TransformAnimationOptions?): TelnetroResult<Unit>

    fun zoomToClientPosition(x: Double, y: Double, z: Double, options: TransformAnimationOptions?, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit)

    suspend fun zoomToClientRect(rect: Rect, options: TransformRectZoomOptions?): TelnetroResult<Unit>

    fun zoomToClientRect(rect: Rect, options: TransformRectZoomOptions?, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit)

    /**
     * x and y are Length values in the publication viewport, so each carries its own unit.
     */
    suspend fun zoomToPublicationViewportPosition(x: Length, y: Length, z: Double, options: TransformAnimationOptions?): TelnetroResult<Unit>

    fun zoomToPublicationViewportPosition(x: Length, y: Length, z: Double, options: TransformAnimationOptions?, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit)

    /**
     * The unit argument says how the rect's numbers are read in the publication viewport.
     */
    suspend fun zoomToPublicationViewportRect(rect: Rect, unit: LengthUnit, options: TransformRectZoomOptions?): TelnetroResult<Unit>

    fun zoomToPublicationViewportRect(rect: Rect, unit: LengthUnit, options: TransformRectZoomOptions, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit)
}
