/*
 * Keeps one annotation layer's annotations and listeners on the native side and mirrors every
 * change to the web client. Changes go out as AnnotationLayerOutgoingNotification messages on the
 * channel's bridgeInput, tagged with this layer's layerId and the channel's channelId. Annotations
 * are created here and stored in annotationsById, and each one gets a shared sender closure so its
 * own option changes reach the bridge under this layer. Incoming events arrive through the
 * MouseEventHandler callbacks, are looked up by annotation id, and go to the click, context-menu
 * and visible-range listener lists. Once destroyed is true, the setters, the sender, refresh and
 * destroy calls send nothing, and both create methods throw.
 */
package app.reader

import app.channel.AnnotationLayerChannel
import app.channel.MouseEventHandler
import app.channel.send
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.nativebridge.message.annotationlayer.ViewAnnotationDef
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.listener.OnAnnotationClickListener
import com.telnetro.readingsystem.listener.OnAnnotationContextMenuListener
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener

internal class AnnotationLayerImpl(private val channel: AnnotationLayerChannel) :
  ReaderViewAnnotationLayer, MouseEventHandler {
  companion object {
    val DEFAULT_OPTIONS = ReaderViewAnnotationLayerOptions()
  }

  // Id of this annotation layer
  val layerId = ZoomLevelState.getValue()

  // The options of the annotation layer
  override var options = DEFAULT_OPTIONS
    set(value) {
      // Once destroyed, assignments are dropped and the stored value stays as it was. Unlike the
      // other setters, an assignment equal to the current options is still stored and sent.
      if (destroyed) return
      if (value == DEFAULT_OPTIONS) {

      }
      field = value
      channel.bridgeInput
        .send(AnnotationLayerOutgoingNotification.SetLayerOptions(layerId, value), channel.channelId)
    }

  // The default annotation options
  override var defaultAnnotationOptions: ReaderViewAnnotationOptions? = ReaderViewAnnotationOptions()
    set(value) {
      if (destroyed) return
      // Equality uses equals, so assigning an equal options object, or null when the value is
      // already null, sends nothing.
      if (field == value) return
      field = value
      channel.bridgeInput.send(
        AnnotationLayerOutgoingNotification.SetDefaultViewAnnotationOptions(layerId, value),
        channel.channelId
      )
    }

  /**
   * ReaderViewImpl.destroyAnnotationLayer sets this to true. From then on the setters and the
   * sender send nothing, the create methods throw, and the destroy and refresh calls return at
   * once.
   */
  override var destroyed = false

  // Whether the layer is visible
  override var visible = true
    set(value) {
      if (destroyed) return
      if (field == value) return
      field = value
      channel.bridgeInput.send(AnnotationLayerOutgoingNotification.SetVisible(layerId, value), channel.channelId)
    }


  /**
   * Live annotations of this layer, keyed by annotationId. Incoming events for ids not in this map
   * are ignored, and a new annotation whose id is already present replaces the old entry.
   */
  private val annotationsById = HashMap<Int, ReaderViewAnnotation>()

  /**
   * Returns a fresh list copied from the map's values, so callers can keep it while annotations
   * are added or destroyed. Its order follows the HashMap, not creation order.
   */
  override val annotations: List<ReaderViewAnnotation> get() = annotationsById.values.toList()

  override fun createAnnotations(locators: List<SimpleLocatorData>): List<ReaderViewAnnotation> {
    if (destroyed) throw ViewAnnotationLayerDestroyedException()
    // Every annotation gets the same annotationOptionsSender, so its later option changes are sent
    // under this layer's id.
    val annotations = locators.map { ReaderViewAnnotationImpl(it, layerId, annotationOptionsSender) }

    annotations.forEach {
      annotationsById[it.annotationId] = it
    }

    val viewAnnotationDefs = annotations.map {
      ViewAnnotationDef(it.annotationId, WebClientLocation.Locator(it.locator))
    }

    // An empty locator list creates nothing and sends no message. Otherwise one
    // CreateViewAnnotations message carries all the new annotations.
    if (viewAnnotationDefs.isNotEmpty()) {
      channel.bridgeInput
        .send(AnnotationLayerOutgoingNotification.CreateViewAnnotations(layerId, viewAnnotationDefs), channel.channelId)
    }

    return annotations
  }

  // Closure that sends the annotation options; it does nothing once the layer is destroyed
  private val annotationOptionsSender: (ReaderViewAnnotationOptions?, Int) -> Unit = { options, annotationId ->
    if (!destroyed) {
      channel.bridgeInput.send(
        AnnotationLayerOutgoingNotification.SetViewAnnotationOptions(layerId, annotationId, options),
        channel.channelId
      )
    }
  }

  private val clickListeners = ArrayList<OnAnnotationClickListener>()

  override fun addOnAnnotationClickListener(listener: OnAnnotationClickListener) {
    // contains uses equals, so adding an equal listener twice keeps one entry. The other two add
    // methods follow the same rule, and each remove method drops the first equal entry.
    if (!clickListeners.contains(listener)) {
      clickListeners.add(listener)
    }
  }

  private val contextMenuListeners = ArrayList<OnAnnotationContextMenuListener>()

  override fun addOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener) {
    if (!contextMenuListeners.contains(listener)) {
      contextMenuListeners.add(listener)
    }
  }

  private val intersectsListeners = ArrayList<OnAnnotationIntersectsVisibleRangeChangedListener>()

  override fun addOnAnnotationIntersectsVisibleRangeChangedListener(
    listener: OnAnnotationIntersectsVisibleRangeChangedListener
  ) {
    if (!intersectsListeners.contains(listener)) {
      intersectsListeners.add(listener)
    }
  }

  override fun createAnnotation(locator: SimpleLocatorData, customData: Any?): ReaderViewAnnotation {
    if (destroyed) throw ViewAnnotationLayerDestroyedException()
    val annotation = ReaderViewAnnotationImpl(locator, layerId, annotationOptionsSender)
    // customData is assigned only when it is non-null, so a null argument leaves the annotation as
    // it was built.
    if (customData != null) {
      annotation.customData = customData
    }
    annotationsById[annotation.annotationId] = annotation
    // Unlike createAnnotations, a single annotation is always sent, wrapped in a one-element list.
    channel.bridgeInput.send(
      AnnotationLayerOutgoingNotification.CreateViewAnnotations(
        layerId,
        listOf(ViewAnnotationDef(annotation.annotationId, WebClientLocation.Locator(locator)))
      ),
      channel.channelId
    )
    return annotation
  }

  override fun destroyAllAnnotations() {
    if (destroyed) return
    // The bridge is told once for the whole layer before the local loop, so no per-annotation
    // DestroyViewAnnotation messages are sent.
    channel.bridgeInput
      .send(AnnotationLayerOutgoingNotification.DestroyAllViewAnnotations(layerId), channel.channelId)

    annotationsById.values.forEach {
      val annotation = (it as ReaderViewAnnotationImpl)
      val onWasInView = {
        for (listener in intersectsListeners) {
          listener.onAnnotationIntersectsVisibleRangeChanged(it)
        }
      }
      // Each annotation is marked destroyed first, and only those still intersecting the visible
      // range have the flag cleared and are reported, so listeners see intersectsVisibleRange
      // already false. The map is cleared only after the loop, so annotations still lists them
      // while listeners run.
      if (!annotation.destroyed) {
        annotation.destroyed = true
        if (annotation.intersectsVisibleRange) {
          annotation.intersectsVisibleRange = false
          onWasInView()
        }
      }
    }

    annotationsById.clear()
  }

  override fun destroyAnnotation(annotation: ReaderViewAnnotation) {
    if (destroyed) return
    // A destroyed layer ignores the call, but a destroyed annotation on a live layer throws. The
    // cast below throws ClassCastException for any other ReaderViewAnnotation implementation.
    if (annotation.destroyed) throw IllegalArgumentException("View annotation has already been destroyed!")

    val impl = annotation as ReaderViewAnnotationImpl
    // The annotation's spineIndex must equal this layerId; otherwise the call throws before
    // anything is sent.
    if (impl.spineIndex != layerId) {
      throw IllegalArgumentException("This annotation doesn't belong to this layer")
    }

    channel.bridgeInput.send(
      AnnotationLayerOutgoingNotification.DestroyViewAnnotation(layerId, impl.annotationId),
      channel.channelId
    )
    val onWasInView = {
      for (listener in intersectsListeners) {
        listener.onAnnotationIntersectsVisibleRangeChanged(annotation)
      }
    }

    // Follows the same order as destroyAllAnnotations: mark destroyed, clear the in-view flag,
    // then notify. Listeners therefore receive an annotation that already reports being out of
    // view.
    if (!impl.destroyed) {
      impl.destroyed = true
      if (impl.intersectsVisibleRange) {
        impl.intersectsVisibleRange = false
        onWasInView()
      }
    }

    // Removing the entry after the notification keeps the annotation reachable through annotations
    // while listeners run.
    if (annotationsById.containsKey(impl.annotationId)) {
      annotationsById.remove(impl.annotationId)
    }
  }

  init {
    // We want the next annotation layer to get a new id
    ZoomLevelState.setValue(layerId + 1)
  }

  override fun removeOnAnnotationClickListener(listener: OnAnnotationClickListener) {
    clickListeners.remove(listener)
  }

  override fun removeOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener) {
    contextMenuListeners.remove(listener)
  }

  override fun removeOnAnnotationIntersectsVisibleRangeChangedListener(
    listener: OnAnnotationIntersectsVisibleRangeChangedListener
  ) {
    intersectsListeners.remove(listener)
  }

  override fun refreshAnnotations() {
    if (destroyed) return
    channel.bridgeInput.send(AnnotationLayerOutgoingNotification.RefreshAnnotations(layerId), channel.channelId)
  }

  /**
   * This callback feeds the context-menu listeners, while onMouseEventDispatched feeds the click
   * listeners. In both, an id not in annotationsById, such as that of a destroyed annotation,
   * notifies no one.
   */
  override fun onMouseEvent(annotationId: Int, eventData: MouseEngineEventData) {
    annotationsById[annotationId]?.let { annotation ->
      contextMenuListeners.forEach { it.onContextMenuShown(annotation, eventData) }
    }
  }

  override fun onMouseEventDispatched(annotationId: Int, eventData: MouseEngineEventData) {
    annotationsById[annotationId]?.let { annotation ->
      clickListeners.forEach { it.onAnnotationClick(annotation, eventData) }
    }
  }

  override fun onButtonStateChanged(annotationId: Int, inView: Boolean) {
    annotationsById[annotationId]?.let { annotation ->
      (annotation as ReaderViewAnnotationImpl).intersectsVisibleRange = inView
      intersectsListeners.forEach { it.onAnnotationIntersectsVisibleRangeChanged(annotation) }
    }
  }
}
