/*
 * Callback given the previous and the new renderer, either of which may be null.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.Renderer

interface OnActiveRendererChangedListener {
    fun onActiveRendererChanged(oldRenderer: Renderer?, newRenderer: Renderer?)
}
