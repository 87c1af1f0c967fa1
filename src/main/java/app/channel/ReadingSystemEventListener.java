/*
 * Receives reading engine events with one method per kind: keyboard, mouse and pointer input,
 * gesture type and swipe progress, selection and copy, media elements, scrolling, navigation
 * start, intent and end, page progression timeline and range, visible pages, transforms, view
 * state and reading position. Each method takes the data object for its event and returns nothing,
 * so an implementation can react to an event but cannot alter or cancel it through a return value.
 * Most methods take an engine event data type, while a few take plain values or lists.
 */
package app.channel;

import com.telnetro.core.locator.SimpleLocatorData;
import com.telnetro.nativebridge.message.view.IdentifiableVisiblePage;
import com.telnetro.nativebridge.message.view.ViewRendererScrollEventNotificationEventType;
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData;
import com.telnetro.readingsystem.base.KeyboardEngineEventData;
import com.telnetro.readingsystem.base.MouseEngineEventData;
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData;
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData;
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData;
import com.telnetro.readingsystem.base.PageProgressionTimelineData;
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData;
import com.telnetro.readingsystem.base.PointerEngineEventData;
import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData;
import com.telnetro.readingsystem.base.ReaderViewEngineEventData;
import com.telnetro.readingsystem.base.ReaderViewStateData;
import com.telnetro.readingsystem.base.RendererScrollEngineEventData;
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData;
import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData;
import com.telnetro.readingsystem.base.TransformData;

import java.util.List;

public interface ReadingSystemEventListener {

    void onActiveGestureTypeChanged(ActiveGestureTypeChangedEngineEventData data);

    void onKeyboardEvent(KeyboardEngineEventData data);

    void onMouseEvent(MouseEngineEventData data);

    void onPageProgressionTimelineChanged(PageProgressionTimelineData data);

    void onPageProgressionTimelineRangeChanged(PageProgressionTimelineRangeData data);

    void onPointerEvent(PointerEngineEventData data);

    void onMediaElementEvent(PublicationMediaElementEngineEventData data);

    void onCopyEvent(ReaderViewEngineEventData data);

    void onReaderViewStateChanged(ReaderViewStateData data);

    void onRendererScrollEvent(RendererScrollEngineEventData data);

    void onSelectionChanged(SelectionChangedEngineEventData data);

    void onSwipeNavigationGestureProgress(SwipeNavigationGestureProgressEngineEventData data);

    /**
     * This and onVisiblePagesChanged take the same List<IdentifiableVisiblePage> type, so an
     * implementation has to handle both methods separately.
     */
    void onVisiblePagesListChanged(List<IdentifiableVisiblePage> pages);

    void onActiveTransformChanged(TransformData data);

    void onNavigationEnded(NavigationEndedEngineEventData data);

    void onNavigationIntent(NavigationIntentEngineEventData data);

    void onNavigationStarted(NavigationStartedEngineEventData data);

    /**
     * Gets only the scroll notification type, unlike onRendererScrollEvent, which gets a full
     * event data object.
     */
    void onScrollEventNotified(ViewRendererScrollEventNotificationEventType data);

    /**
     * The position here and the range in onVisibleRangeChanged both arrive as SimpleLocatorData.
     */
    void onReadingPositionChanged(SimpleLocatorData position);

    /**
     * Takes a bare double and onIntChanged a bare int, so these values arrive with no event data
     * around them.
     */
    void onDoubleChanged(double value);

    void onIntChanged(int value);

    void onVisiblePagesChanged(List<IdentifiableVisiblePage> pages);

    void onVisibleRangeChanged(SimpleLocatorData range);
}
