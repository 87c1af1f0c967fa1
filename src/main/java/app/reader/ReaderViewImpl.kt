package app.reader

import app.channel.ViewChannel
import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import com.telnetro.readingsystem.base.ReaderViewOptions
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Mirrors view settings to the bridge. Initial values are never sent; only later assignments are.
 */
internal class ReaderViewImpl(private val viewChannel: ViewChannel) {

  /**
   * The options of the view
   */
  var viewOptions: ReaderViewOptions by ViewOptionsProperty(ReaderViewOptions())

  /**
   * Whether the user is allowed to select content of the rendered publication
   */
  var contentSelectionEnabled: Boolean by ContentSelectionEnabledProperty()

  /**
   * Whether the view is refreshed automatically on resize
   */
  var refreshOnResizeEnabled: Boolean by RefreshOnResizeEnabledProperty()

  /**
   * Whether the document event handlers used internally are enabled
   */
  var contentDocumentEventHandlersEnabled: Boolean by DocumentEventHandlersEnabledProperty()

  private inner class ViewOptionsProperty(options: ReaderViewOptions) :
    ObservableProperty<ReaderViewOptions>(options) {
    override fun afterChange(
      property: KProperty<*>,
      oldValue: ReaderViewOptions,
      newValue: ReaderViewOptions,
    ) {
      // Sent on every assignment, even when the new options equal the old ones.
      viewChannel.bridge().send(
        ViewOutgoingNotification.SetViewOptions(newValue),
        viewChannel.channelId
      )
    }
  }

  private inner class ContentSelectionEnabledProperty :
    ObservableProperty<Boolean>(true) {
    override fun afterChange(
      property: KProperty<*>,
      oldValue: Boolean,
      newValue: Boolean,
    ) {
      // Equal assignments are stored but not sent.
      if (oldValue != newValue) {
        viewChannel.bridge().send(
          ViewOutgoingNotification.SetContentSelectionEnabled(newValue),
          viewChannel.channelId
        )
      }
    }
  }

  private inner class RefreshOnResizeEnabledProperty : ObservableProperty<Boolean>(true) {
    override fun beforeChange(
      property: KProperty<*>,
      oldValue: Boolean,
      newValue: Boolean,
    ): Boolean {
      // Only an actual change is sent and accepted
      if (oldValue != newValue) {
        // beforeChange runs ahead of the write, so the message goes out before the new value is
        // stored.
        viewChannel.bridge().send(
          ViewOutgoingNotification.SetRefreshOnResizeEnabled(newValue),
          viewChannel.channelId
        )
        return true
      }
      return false
    }
  }

  private inner class DocumentEventHandlersEnabledProperty : ObservableProperty<Boolean>(true) {
    override fun afterChange(
      property: KProperty<*>,
      oldValue: Boolean,
      newValue: Boolean,
    ) {
      if (oldValue != newValue) {
        viewChannel.bridge().send(
          ViewOutgoingNotification.SetContentDocumentEventHandlersEnabled(newValue),
          viewChannel.channelId
        )
      }
    }
  }
}
