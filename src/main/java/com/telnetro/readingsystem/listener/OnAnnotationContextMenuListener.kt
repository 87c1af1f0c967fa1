/*
 * Callback for a context menu shown on an annotation, given the annotation and the mouse event
 * data.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation

interface OnAnnotationContextMenuListener {
    fun onContextMenuShown(annotation: ReaderViewAnnotation, eventData: MouseEngineEventData)
}
