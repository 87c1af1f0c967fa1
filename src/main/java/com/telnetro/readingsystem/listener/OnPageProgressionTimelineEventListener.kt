/*
 * Callbacks for the page progression timeline: a Double progress while it recalculates, the
 * recalculated timeline, and changes of its visible range.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PageProgressionTimeline

interface OnPageProgressionTimelineEventListener {
    fun onPageProgressionTimelineRecalculated(pageProgressionTimeline: PageProgressionTimeline)

    fun onPageProgressionTimelineVisibleRangeChanged(pageProgressionTimeline: PageProgressionTimeline)

    fun onPageProgressionTimelineRecalculating(progress: Double)
}
