/*
 * Callback given the new active transform; the parameter may be null.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.TransformData

interface OnActiveTransformChangedListener {
    fun onActiveTransformChanged(transform: TransformData?)
}
