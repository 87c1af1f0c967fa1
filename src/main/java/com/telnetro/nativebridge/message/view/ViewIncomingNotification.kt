/*
 * Turns each view notification from the reading engine into a typed message built from a Jackson
 * object node. Every subclass has a companion parse that checks each required key for presence,
 * throws IOException naming the first absent key, and hands a nested payload to its data type's
 * parse only after checking that it is a JSON object. Most subclasses wrap one payload object;
 * ModelStateDataChanged gathers the view state, a list of identified visible pages, an optional
 * renderer id and five change flags. Which parse to call for a given type string is decided
 * outside these classes.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData
import com.telnetro.readingsystem.base.KeyboardEngineEventData
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PointerEngineEventData
import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData
import com.telnetro.readingsystem.base.ReaderViewEngineEventData
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.RendererScrollEngineEventData
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData
import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Notifications the view of the reading engine sends. They are only parsed.
 */
sealed class ViewIncomingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * The only notification here with several fields: the view state, the pages with their ids,
     * the active renderer id, and flags for transform, reading position, visible pages, page rects
     * and visible range.
     */
    class ModelStateDataChanged(val viewData: ReaderViewStateData, val activeRendererId: Int?, val activeTransformChanged: Boolean, val identifiableVisiblePages: List<IdentifiableVisiblePage>, val readingPositionChanged: Boolean, val visiblePagesChanged: Boolean, val visiblePagesRectsChanged: Boolean, val visibleRangeChanged: Boolean) : ViewIncomingNotification("IViewModelStateDataChangedNotification") {
        companion object {
            /**
             * Keys are read in constructor order, so when several are missing the exception names
             * viewData first if it is among them.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ModelStateDataChanged {
                // A viewData that is present but not an object, such as a string or null, throws
                // with the node's text in the message.
                val viewData = (node.get("viewData") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'viewData'")).let { ReaderViewStateData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ReaderViewStateData. Actual: $it")) }
                // The only optional field in this file: an absent key and a JSON null both give
                // null, while 4 gives 4. takeUnless is what keeps a null from turning into 0, as
                // asInt alone would make it.
                val activeRendererId = node.get("activeRendererId")?.takeUnless { it.isNull }?.asInt()
                // Every flag must be present even when false; a flag holding JSON null reads as
                // false, and the number 1 reads as true.
                val activeTransformChanged = (node.get("activeTransformChanged") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'activeTransformChanged'")).asBoolean()
                // Jackson nodes are iterable, so map walks array elements in order: two page
                // objects give a two-element list and [] an empty one. Any element that is not an
                // object throws. A scalar under the key iterates as nothing and yields an empty
                // list.
                val identifiableVisiblePages = (node.get("identifiableVisiblePages") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'identifiableVisiblePages'")).let { it.map { item -> IdentifiableVisiblePage.parse(item as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing IdentifiableVisiblePage. Actual: $item")) } }
                val readingPositionChanged = (node.get("readingPositionChanged") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'readingPositionChanged'")).asBoolean()
                val visiblePagesChanged = (node.get("visiblePagesChanged") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'visiblePagesChanged'")).asBoolean()
                val visiblePagesRectsChanged = (node.get("visiblePagesRectsChanged") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'visiblePagesRectsChanged'")).asBoolean()
                val visibleRangeChanged = (node.get("visibleRangeChanged") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'visibleRangeChanged'")).asBoolean()
                // Arguments are positional, and readingPositionChanged, visiblePagesChanged,
                // visiblePagesRectsChanged and visibleRangeChanged are adjacent Booleans, so their
                // order here must match the constructor exactly; a swap would still compile.
                return ModelStateDataChanged(viewData, activeRendererId, activeTransformChanged, identifiableVisiblePages, readingPositionChanged, visiblePagesChanged, visiblePagesRectsChanged, visibleRangeChanged)
            }
        }
    }

    /**
     * Single-payload wrapper: the event object sits under the key mouseEngineEvent.
     */
    class MouseEngineEvent(val mouseEngineEvent: MouseEngineEventData) : ViewIncomingNotification("IViewMouseEngineEventNotification") {
        companion object {
            /**
             * A string, number or array under the key throws before MouseEngineEventData.parse
             * runs, and the message shows the offending node.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): MouseEngineEvent {
                val mouseEngineEvent = (node.get("mouseEngineEvent") ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEvent: 'mouseEngineEvent'")).let { MouseEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $it")) }
                return MouseEngineEvent(mouseEngineEvent)
            }
        }
    }

    /**
     * Same shape as MouseEngineEvent, with pointer data under the key pointerEngineEvent.
     */
    class PointerEngineEvent(val pointerEngineEvent: PointerEngineEventData) : ViewIncomingNotification("IViewPointerEngineEventNotification") {
        companion object {
            /**
             * Same presence and object checks as every wrapper here; an absent pointerEngineEvent
             * throws with the key named.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PointerEngineEvent {
                val pointerEngineEvent = (node.get("pointerEngineEvent") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEvent: 'pointerEngineEvent'")).let { PointerEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PointerEngineEventData. Actual: $it")) }
                return PointerEngineEvent(pointerEngineEvent)
            }
        }
    }

    /**
     * Carries one PageProgressionTimelineData object under the key pageProgressionTimeline.
     */
    class PageProgressionTimelineRecalculated(val pageProgressionTimeline: PageProgressionTimelineData) : ViewIncomingNotification("IViewPageProgressionTimelineRecalculatedNotification") {
        companion object {
            /**
             * Any exception from PageProgressionTimelineData.parse passes through unchanged, since
             * nothing here catches it.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineRecalculated {
                val pageProgressionTimeline = (node.get("pageProgressionTimeline") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRecalculated: 'pageProgressionTimeline'")).let { PageProgressionTimelineData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineData. Actual: $it")) }
                return PageProgressionTimelineRecalculated(pageProgressionTimeline)
            }
        }
    }

    /**
     * The only notification whose whole payload is a single number. progress has no range check,
     * so any double is accepted.
     */
    class PageProgressionTimelineRecalculating(val progress: Double) : ViewIncomingNotification("IViewPageProgressionTimelineRecalculatingNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineRecalculating {
                // asDouble reads 0.25 as 0.25 and the integer 1 as 1.0; a JSON null gives 0.0
                // rather than throwing.
                val progress = (node.get("progress") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRecalculating: 'progress'")).asDouble()
                return PageProgressionTimelineRecalculating(progress)
            }
        }
    }

    /**
     * The visible range arrives as one PageProgressionTimelineRangeData object under the key
     * visibleRange.
     */
    class PageProgressionTimelineVisibleRangeChanged(val visibleRange: PageProgressionTimelineRangeData) : ViewIncomingNotification("IViewPageProgressionTimelineVisibleRangeChangedNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineVisibleRangeChanged {
                val visibleRange = (node.get("visibleRange") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineVisibleRangeChanged: 'visibleRange'")).let { PageProgressionTimelineRangeData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineRangeData. Actual: $it")) }
                return PageProgressionTimelineVisibleRangeChanged(visibleRange)
            }
        }
    }

    /**
     * Key names are string literals in parse, so renaming a property such as selectionChangedEvent
     * leaves the JSON key unchanged.
     */
    class SelectionChanged(val selectionChangedEvent: SelectionChangedEngineEventData) : ViewIncomingNotification("IViewSelectionChangedNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SelectionChanged {
                val selectionChangedEvent = (node.get("selectionChangedEvent") ?: throw IOException("JsonParser: Property missing when parsing SelectionChanged: 'selectionChangedEvent'")).let { SelectionChangedEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SelectionChangedEngineEventData. Actual: $it")) }
                return SelectionChanged(selectionChangedEvent)
            }
        }
    }

    class NavigationIntent(val navigationIntentEvent: NavigationIntentEngineEventData) : ViewIncomingNotification("IViewNavigationIntentNotification") {
        companion object {
            /**
             * Like each wrapper, builds nothing partial: if the check or the nested parse throws,
             * no NavigationIntent is created.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationIntent {
                val navigationIntentEvent = (node.get("navigationIntentEvent") ?: throw IOException("JsonParser: Property missing when parsing NavigationIntent: 'navigationIntentEvent'")).let { NavigationIntentEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing NavigationIntentEngineEventData. Actual: $it")) }
                return NavigationIntent(navigationIntentEvent)
            }
        }
    }

    /**
     * NavigationEndedEngineEvent and NavigationStartedEngineEvent differ only in key name and data
     * type; each key names its own event, such as navigationEndedEvent.
     */
    class NavigationEndedEngineEvent(val navigationEndedEvent: NavigationEndedEngineEventData) : ViewIncomingNotification("IViewNavigationEndedEngineEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationEndedEngineEvent {
                val navigationEndedEvent = (node.get("navigationEndedEvent") ?: throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEvent: 'navigationEndedEvent'")).let { NavigationEndedEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing NavigationEndedEngineEventData. Actual: $it")) }
                return NavigationEndedEngineEvent(navigationEndedEvent)
            }
        }
    }

    class NavigationStartedEngineEvent(val navigationStartedEvent: NavigationStartedEngineEventData) : ViewIncomingNotification("IViewNavigationStartedEngineEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationStartedEngineEvent {
                val navigationStartedEvent = (node.get("navigationStartedEvent") ?: throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEvent: 'navigationStartedEvent'")).let { NavigationStartedEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing NavigationStartedEngineEventData. Actual: $it")) }
                return NavigationStartedEngineEvent(navigationStartedEvent)
            }
        }
    }

    /**
     * From here on most payloads sit under the generic key event, so the key alone does not tell
     * these notifications apart; the type name passed to the base class does.
     */
    class ActiveGestureTypeChanged(val event: ActiveGestureTypeChangedEngineEventData) : ViewIncomingNotification("IViewActiveGestureTypeChangedNotification") {
        companion object {
            /**
             * An absent event key throws with ActiveGestureTypeChanged in the message; a
             * non-object payload throws with the data type's name instead.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ActiveGestureTypeChanged {
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChanged: 'event'")).let { ActiveGestureTypeChangedEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ActiveGestureTypeChangedEngineEventData. Actual: $it")) }
                return ActiveGestureTypeChanged(event)
            }
        }
    }

    /**
     * Keyboard data under event; a missing key is reported with the class name
     * KeyboardEngineEvent.
     */
    class KeyboardEngineEvent(val event: KeyboardEngineEventData) : ViewIncomingNotification("IViewKeyboardEngineEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): KeyboardEngineEvent {
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEvent: 'event'")).let { KeyboardEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing KeyboardEngineEventData. Actual: $it")) }
                return KeyboardEngineEvent(event)
            }
        }
    }

    /**
     * Carries full scroll event data, while RendererScrollEvent below carries only an event type.
     */
    class RendererScrollEndedEvent(val event: RendererScrollEngineEventData) : ViewIncomingNotification("IViewRendererScrollEndedEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RendererScrollEndedEvent {
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing RendererScrollEndedEvent: 'event'")).let { RendererScrollEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing RendererScrollEngineEventData. Actual: $it")) }
                return RendererScrollEndedEvent(event)
            }
        }
    }

    /**
     * The one subclass whose payload is not given an ObjectNode check.
     */
    class RendererScrollEvent(val eventType: ViewRendererScrollEventNotificationEventType) : ViewIncomingNotification("IViewRendererScrollEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RendererScrollEvent {
                // The node goes straight to ViewRendererScrollEventNotificationEventType.parse, so
                // which node kinds are accepted is decided there alone.
                val eventType = (node.get("eventType") ?: throw IOException("JsonParser: Property missing when parsing RendererScrollEvent: 'eventType'")).let { ViewRendererScrollEventNotificationEventType.parse(it) }
                return RendererScrollEvent(eventType)
            }
        }
    }

    /**
     * Media element data under event; a payload that is not an object throws before
     * PublicationMediaElementEngineEventData.parse runs.
     */
    class MediaElementEvent(val event: PublicationMediaElementEngineEventData) : ViewIncomingNotification("IViewMediaElementEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): MediaElementEvent {
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing MediaElementEvent: 'event'")).let { PublicationMediaElementEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PublicationMediaElementEngineEventData. Actual: $it")) }
                return MediaElementEvent(event)
            }
        }
    }

    /**
     * Gesture progress data under event, checked to be an object like the other wrappers.
     */
    class SwipeNavigationGestureProgress(val event: SwipeNavigationGestureProgressEngineEventData) : ViewIncomingNotification("IViewSwipeNavigationGestureProgressNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SwipeNavigationGestureProgress {
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgress: 'event'")).let { SwipeNavigationGestureProgressEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SwipeNavigationGestureProgressEngineEventData. Actual: $it")) }
                return SwipeNavigationGestureProgress(event)
            }
        }
    }

    /**
     * Uses the general ReaderViewEngineEventData type rather than a copy-specific one; the copy
     * itself is signalled only by the type name.
     */
    class CopyEvent(val event: ReaderViewEngineEventData) : ViewIncomingNotification("IViewCopyEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): CopyEvent {
                val event = (node.get("event") ?: throw IOException("JsonParser: Property missing when parsing CopyEvent: 'event'")).let { ReaderViewEngineEventData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ReaderViewEngineEventData. Actual: $it")) }
                return CopyEvent(event)
            }
        }
    }
}
