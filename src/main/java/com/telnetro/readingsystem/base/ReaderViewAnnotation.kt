package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.ViewAnnotationDestroyedException

/**
 * An annotation shown by a [ReaderViewAnnotationLayer].
 */
interface ReaderViewAnnotation {
    val locator: SimpleLocatorData

    /**
     * The options of this annotation; null uses the layer's default annotation options.
     */
    val options: ReaderViewAnnotationOptions?

    val destroyed: Boolean

    /**
     * Whether the annotation is (partly) in the visible range of the reader view.
     */
    val intersectsVisibleRange: Boolean

    /**
     * Any data the app wants to keep with the annotation.
     */
    var customData: Any?

    @Throws(ViewAnnotationDestroyedException::class)
    fun setOptions(options: ReaderViewAnnotationOptions?)
}
