/*
 * Describes a layer that holds a set of annotations on a reader view. Annotations are created from
 * locators, removed one at a time or all together, and redrawn through refreshAnnotations. Callers
 * can register listeners for visible-range changes, clicks and context menus. Only the two
 * creation methods declare ViewAnnotationLayerDestroyedException, so callers should check
 * destroyed first or catch that exception.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.listener.OnAnnotationClickListener
import com.telnetro.readingsystem.listener.OnAnnotationContextMenuListener
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener

interface ReaderViewAnnotationLayer {
	val destroyed: Boolean
	val annotations: List<ReaderViewAnnotation>

	var options: ReaderViewAnnotationLayerOptions
	/**
	 * Nullable, so a layer may have no default annotation options.
	 */
	var defaultAnnotationOptions: ReaderViewAnnotationOptions?
	var visible: Boolean

	/**
	 * customData defaults to null, so callers may omit it.
	 */
	@Throws(ViewAnnotationLayerDestroyedException::class)
	fun createAnnotation(locator: SimpleLocatorData, customData: Any? = null): ReaderViewAnnotation
	/**
	 * The bulk form takes only locators and has no customData parameter.
	 */
	@Throws(ViewAnnotationLayerDestroyedException::class)
	fun createAnnotations(locators: List<SimpleLocatorData>): List<ReaderViewAnnotation>
	fun destroyAnnotation(annotation: ReaderViewAnnotation)
	fun destroyAllAnnotations()
	fun refreshAnnotations()

	/**
	 * Listeners come in add/remove pairs, and removal needs the same instance that was added.
	 */
	fun addOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener)
	fun removeOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener)
	fun addOnAnnotationClickListener(listener: OnAnnotationClickListener)
	fun removeOnAnnotationClickListener(listener: OnAnnotationClickListener)

	/**
	 * Adds a listener for context menu events on annotations in this layer.
	 */
	fun addOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener)

	/**
	 * Removes a listener that was registered using [ReaderViewAnnotationLayer.addOnAnnotationContextMenuListener]
	 */
	fun removeOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener)
}
