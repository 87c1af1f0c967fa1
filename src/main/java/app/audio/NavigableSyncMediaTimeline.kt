/*
 * Maps between positions on an audio timeline and the table-of-contents entries of one
 * publication. getNavigationItemReferences turns a segment index and offset into current, previous
 * and next TOC references. getTimelinePosition turns an entry back into a segment index and
 * offset. Both methods match an entry's spineIndex against readerDocumentIndexInSpine of the
 * inherited index segments, and they treat an entry's order as a millisecond offset within its
 * segment. The flattened entry list is built on the first call that passes the publication check
 * and is then cached for every later call.
 */
package app.audio

import app.hashing.PublicationNavigation
import app.hashing.TocCollection
import app.hashing.TocEntry
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.audio.TelnetroAudioPlayerException
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResult
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.ReaderPublicationNavigation
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItemReference
import com.telnetro.readingsystem.base.SyncMediaObjectData
import com.telnetro.readingsystem.base.SyncMediaSegmentData
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData

class NavigableSyncMediaTimeline(
    totalDurationMs: Int,
    initialSegments: List<SyncMediaSegmentData>,
    mediaObjects: List<SyncMediaObjectData>,
    resourceProvider: ResourceProvider,
    publicationHashSignature: String
) : BaseAudioTimeline(
    totalDurationMs, initialSegments, mediaObjects, resourceProvider, publicationHashSignature
) {

    // This timeline does not build timeline data.
    override fun createTimelineData(): SyncMediaTimelineData? = null

    private val publicationHash: String = publicationHashSignature
    /**
     * Null until the first accepted lookup. An empty result is cached too, so a missing TOC is not
     * searched again, and the first TOC seen stays in use for later calls.
     */
    private var navigationItems: List<TocEntry>? = null


    override fun getNavigationItemReferences(
        timelinePosition: SyncMediaTimelinePositionData,
        publicationNavigation: ReaderPublicationNavigation,
        options: FetchNavigationItemReferencesOptions
    ): FetchNavigationItemReferencesResult {
        // This check runs before the cache is filled, so a navigation object from another
        // publication or of another type never fills the cache.
        if (publicationNavigation !is PublicationNavigation ||
            publicationNavigation.publicationHashSignature != publicationHash
        ) {
            return FetchNavigationItemReferencesResult(emptyList(), emptyList(), emptyList())
        }

        val tocCollection = publicationNavigation.navigationCollections
            .firstOrNull { it.type == NavigationCollectionType.TOC }

        // The cache is filled here even when the caller did not request TOC items.
        val timelineItems: List<TocEntry> = navigationItems ?: run {
            val tocChildren = tocCollection?.children
            val collected = if (tocCollection != null && tocChildren != null) {
                collectTimelineItems(tocChildren)
            } else {
                emptyList()
            }
            navigationItems = collected
            navigationItems ?: emptyList()
        }

        // A null collectionTypes counts as not requesting TOC items.
        val requestedTocItems = options.collectionTypes?.contains(NavigationCollectionType.TOC) == true

        if (!requestedTocItems || tocCollection == null || timelineItems.isEmpty()) {
            return FetchNavigationItemReferencesResult(emptyList(), emptyList(), emptyList())
        }

        // A position past the last segment reports only the last collected entry, and reports it
        // as previous. For example, with 3 segments, segmentIndex 3 lands here.
        if (timelinePosition.segmentIndex > index.segments.size - 1) {
            val lastNavigationItem = timelineItems.getOrNull(timelineItems.size - 1)
            return if (lastNavigationItem != null) {
                FetchNavigationItemReferencesResult(
                    currentNavigationItems = emptyList(),
                    previousNavigationItems = listOf(
                        ReaderPublicationNavigationItemReference(
                            collectionIndex = lastNavigationItem.spineIndex!!,
                            navigationItem = lastNavigationItem,
                            collection = tocCollection
                        )
                    ),
                    nextNavigationItems = emptyList()
                )
            } else {
                FetchNavigationItemReferencesResult(emptyList(), emptyList(), emptyList())
            }
        }

        // First we want to find the best candidate for the current item
        val readerDocumentIndexInSpine = index.segments[timelinePosition.segmentIndex].readerDocumentIndexInSpine
        
        // An exact match needs the same spine index and an order equal to the offset.
        var currentIndex = timelineItems.indexOfFirst { item ->
            // Prefer an exact match on spine, and order
            item.spineIndex == readerDocumentIndexInSpine && item.order == timelinePosition.offsetWithinSegmentMs
        }

        val exactMatchFound = currentIndex >= 0

        // The scan assumes entries ascend by spine index and then by order. It keeps the last
        // entry at or before the position. For example, with entries (1,0), (2,0), (2,5000) and
        // (3,0) and a position of spine 2, offset 3000, it stops at (2,5000) and returns index 1.
        // A position before every entry gives -1.
        if (currentIndex < 0) {
            // Try to find the best candidate on the same spine, and the last before the timeline position if greedy
            val offsetWithinSegmentMs = timelinePosition.offsetWithinSegmentMs
            var result: Int = -1
            for ((index, item) in timelineItems.withIndex()) {
                val itemSpineIndex = item.spineIndex!!
                if (itemSpineIndex > readerDocumentIndexInSpine) {
                    break
                }

                // First goal is to match spine
                if (itemSpineIndex == readerDocumentIndexInSpine && item.order > offsetWithinSegmentMs) {
                    break
                }

                result = index
            }
            currentIndex = result
        }

        // Without an exact match, the located entry counts as current only in greedy mode.
        val shouldResolveCurrentIndex = exactMatchFound || options.greedy
        val currentNavigationItems: List<TocEntry> = if (shouldResolveCurrentIndex && currentIndex >= 0) {
            listOf(timelineItems[currentIndex])
        } else {
            emptyList()
        }

        // When currentIndex is -1, the next item is the first entry.
        val possibleNextNavigationItems = if (currentIndex < timelineItems.lastIndex) {
            listOf(timelineItems[currentIndex + 1])
        } else {
            emptyList()
        }

        // If the current entry is not resolved, the located entry is reported as previous instead.
        // Otherwise previous is the entry before the current one.
        val possiblePreviousNavigationItems = if (!shouldResolveCurrentIndex) {
            if (currentIndex >= 0) listOf(timelineItems[currentIndex]) else emptyList()
        } else if (currentIndex > 0) {
            listOf(timelineItems[currentIndex - 1])
        } else {
            emptyList()
        }

        return FetchNavigationItemReferencesResult(
            currentNavigationItems = currentNavigationItems.map {
                ReaderPublicationNavigationItemReference(
                    collectionIndex = it.spineIndex!!,
                    navigationItem = it,
                    collection = tocCollection
                )
            },
            previousNavigationItems = possiblePreviousNavigationItems.map {
                ReaderPublicationNavigationItemReference(
                    collectionIndex = it.spineIndex!!,
                    navigationItem = it,
                    collection = tocCollection
                )
            },
            nextNavigationItems = possibleNextNavigationItems.map {
                ReaderPublicationNavigationItemReference(
                    collectionIndex = it.spineIndex!!,
                    navigationItem = it,
                    collection = tocCollection
                )
            }
        )
    }

    /**
     * The position is checked in order: the item type, then the publication hash, then whether the
     * item's document is on the timeline.
     */
    override fun getTimelinePosition(navigationItem: ReaderPublicationNavigationItem): TelnetroResult<SyncMediaTimelinePositionData> {
        val navigationItem = navigationItem as? TocEntry
            ?: return TelnetroResult.Error(
                TelnetroAudioPlayerException.InvalidNavigationItemType(
                    "The provided ReaderPublicationNavigationItem implementation was not created by the Telnetro library"
                )
            )

        if (navigationItem.hashSignature != publicationHash) {
            return TelnetroResult.Error(
                TelnetroAudioPlayerException.IncorrectNavigationItemPublication(
                    "The provided ReaderPublicationNavigationItem does not refer to the same publication as this timeline"
                )
            )
        }

        // Entries map to the first segment for their spine document, and their order becomes the
        // offset unchanged.
        val segmentIndex = index.segments.indexOfFirst { it.readerDocumentIndexInSpine == navigationItem.spineIndex }
        if (segmentIndex < 0) {
            return TelnetroResult.Error(
                TelnetroAudioPlayerException.NavigationItemOutsideTimeline(
                    "The provided ReaderPublicationNavigationItem refers to a position in the publication which is outside this timeline"
                )
            )
        }

        return TelnetroResult.Success(
            SyncMediaTimelinePositionData(
                segmentIndex = segmentIndex, offsetWithinSegmentMs = navigationItem.order
            )
        )
    }

    /**
     * Walks the tree depth-first with parents before children. An entry whose document has no
     * segment is skipped, but its children are still visited.
     */
    private fun collectTimelineItems(entries: List<TocEntry>): ArrayList<TocEntry> {
        val result = ArrayList<TocEntry>()
        for(entry in entries) {
            val hasSpineMatch = index.segments.any { it.readerDocumentIndexInSpine == entry.spineIndex }
            if (hasSpineMatch) {
                result.add(entry)
            }
            result.addAll(collectTimelineItems(entry.children))
        }
        return result
    }
}
