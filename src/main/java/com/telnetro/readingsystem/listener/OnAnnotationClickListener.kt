/*
 * Callback for a click on an annotation, given the annotation itself along with the mouse event
 * data.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation

interface OnAnnotationClickListener {
    fun onAnnotationClick(annotation: ReaderViewAnnotation, eventData: MouseEngineEventData)
}
