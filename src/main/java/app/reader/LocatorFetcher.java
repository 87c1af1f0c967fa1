/*
 * Converts between reading positions in suspending form: page index to locator, timeline position
 * to locator, and client location to timeline position.
 */
package app.reader;

import com.telnetro.core.locator.SimpleLocatorData;
import com.telnetro.nativebridge.message.common.WebClientLocation;
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData;

import kotlin.coroutines.Continuation;

public interface LocatorFetcher {

    /**
     * Each method takes a Continuation and returns Object, which follows the Kotlin coroutine
     * calling form: the return value is either the result itself or the suspension marker, in
     * which case the result goes to the continuation later.
     */
    Object fetchLocatorFromPageIndex(int pageIndex, Continuation<? super SimpleLocatorData> continuation);

    Object fetchLocatorFromPosition(PageProgressionTimelinePositionData location, Continuation<? super SimpleLocatorData> continuation);

    Object fetchPositionFromLocation(WebClientLocation location, Continuation<? super PageProgressionTimelinePositionData> continuation);
}
