/*
 * Models the reader's renderer choices as a sealed family of five variants, each holding its own
 * options type. Every instance takes a numeric id when it is built. Both the on-demand
 * configuration and each options change come out as the matching RendererConfiguration variant
 * tagged with that id. A holder reads configuration for the full current state and sets
 * onOptionsSet to hear about later changes.
 */
package com.telnetro.readingsystem.base

import com.telnetro.nativebridge.message.view.RendererConfiguration
import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import kotlin.properties.Delegates

// Source of the ids handed out to renderer instances.
private var nextRendererId: Int = 0

public sealed class Renderer {
  public class FlipBook(
    options: FlipBookRendererOptions = FlipBookRendererOptions()
  ) : Renderer() {
    /**
     * The constructor value is stored without firing the callback. Every later assignment, even of
     * an equal value, wraps the new options with this id and passes them to onOptionsSet. Nothing
     * is sent while onOptionsSet is null.
     */
    public var options: FlipBookRendererOptions by Delegates.observable(options) { _, _, newOptions ->
      onOptionsSet?.invoke(RendererConfiguration.FlipBook(id, newOptions))
    }

    /**
     * Rebuilt from the current options on each read, so it shows the last assignment even if no
     * listener saw it.
     */
    override val configuration: RendererConfiguration
      get() = RendererConfiguration.FlipBook(id, options)
  }

  public class SingleDocumentScroll(
    options: SingleDocumentScrollRendererOptions = SingleDocumentScrollRendererOptions()
  ) : Renderer() {
    public var options: SingleDocumentScrollRendererOptions by Delegates.observable(options) { _, _, newOptions ->
      onOptionsSet?.invoke(RendererConfiguration.SingleDocumentScroll(id, newOptions))
    }

    override val configuration: RendererConfiguration
      get() = RendererConfiguration.SingleDocumentScroll(id, options)
  }

  public class SinglePageSwipe(
    options: SinglePageSwipeRendererOptions = SinglePageSwipeRendererOptions()
  ) : Renderer() {
    public var options: SinglePageSwipeRendererOptions by Delegates.observable(options) { _, _, newOptions ->
      onOptionsSet?.invoke(RendererConfiguration.SinglePageSwipe(id, newOptions))
    }

    override val configuration: RendererConfiguration
      get() = RendererConfiguration.SinglePageSwipe(id, options)
  }

  public class SpreadSwipe(
    options: SpreadSwipeRendererOptions = SpreadSwipeRendererOptions()
  ) : Renderer() {
    public var options: SpreadSwipeRendererOptions by Delegates.observable(options) { _, _, newOptions ->
      onOptionsSet?.invoke(RendererConfiguration.SpreadSwipe(id, newOptions))
    }

    override val configuration: RendererConfiguration
      get() = RendererConfiguration.SpreadSwipe(id, options)
  }

  public class Stack(
    options: StackRendererOptions = StackRendererOptions()
  ) : Renderer() {
    public var options: StackRendererOptions by Delegates.observable(options) { _, _, newOptions ->
      onOptionsSet?.invoke(RendererConfiguration.Stack(id, newOptions))
    }

    override val configuration: RendererConfiguration
      get() = RendererConfiguration.Stack(id, options)
  }

  /**
   * Post-increment from the shared counter: the first renderer built gets 0, the next 1, and so
   * on; the value stays fixed for the instance's life.
   */
  internal val id: Int = nextRendererId++
  internal var onOptionsSet: ((RendererConfiguration) -> Unit)? = null

  internal abstract val configuration: RendererConfiguration
}
