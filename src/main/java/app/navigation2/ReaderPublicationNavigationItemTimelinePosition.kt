/*
 * Links a navigation item id to its media timeline position and to its document's index in the
 * spine.
 */
package app.navigation2

import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData

data class ReaderPublicationNavigationItemTimelinePosition(
    val itemId: Int,
    val position: SyncMediaTimelinePositionData,
    val readerDocumentIndexInSpine: Int,
)
