/*
 * Audio timeline that maps positions in synchronized media to and from a publication's navigation
 * items, using a precomputed table of item positions per navigation collection type. Its timeline
 * data is supplied ready-made rather than built. Both lookups first reject navigation objects of
 * another type or another publication hash. getNavigationItemReferences walks the requested
 * collection types and finds the mapping at or before a position plus its neighbours.
 * getTimelinePosition goes the other way, from an item id to its recorded position.
 */
package app.audio

import app.bridge.MediaPositionComparator
import app.navigation2.NavigationItem
import app.navigation2.PublicationNavigation
import app.navigation2.ReaderPublicationNavigationItemTimelinePosition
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

class NavigationTimeline(
    approximateDurationMs: Int,
    initialSegments: List<SyncMediaSegmentData>,
    mediaObjects: List<SyncMediaObjectData>,
    resourceProvider: ResourceProvider,
    private val timelineData: SyncMediaTimelineData,
    private val navItemTimelinePositionMappings: Map<NavigationCollectionType, List<ReaderPublicationNavigationItemTimelinePosition>>,
    private val publicationHash: String,
) : BaseAudioTimeline(approximateDurationMs, initialSegments, mediaObjects, resourceProvider, publicationHash) {

    /**
     * All mappings of every collection type in one list, built once at construction for lookups by
     * item id.
     */
    private val flatPositions = navItemTimelinePositionMappings.values.flatten()

    override fun createTimelineData(): SyncMediaTimelineData = timelineData

    override fun getNavigationItemReferences(
        timelinePosition: SyncMediaTimelinePositionData,
        publicationNavigation: ReaderPublicationNavigation,
        options: FetchNavigationItemReferencesOptions
    ): FetchNavigationItemReferencesResult {
        // Only navigation of this library's type with the same publication hash can be matched
        // against the mappings; anything else yields three empty lists rather than an error.
        if (publicationNavigation !is PublicationNavigation || publicationNavigation.publicationHashSignature != publicationHash) {
            return FetchNavigationItemReferencesResult(emptyList(), emptyList(), emptyList())
        }

        val flatItemsBefore = mutableListOf<ReaderPublicationNavigationItemReference>()
        val flatItemsInRange = mutableListOf<ReaderPublicationNavigationItemReference>()
        val flatItemsAfter = mutableListOf<ReaderPublicationNavigationItemReference>()

        // A null collectionTypes list means no types. Types with no matching collection or no
        // mapping entry are skipped, and each type's results are appended in request order.
        for (collectionType in options.collectionTypes.orEmpty()) {
            val collection = publicationNavigation.navigationCollections.find { it.type == collectionType } ?: continue
            val mappings = navItemTimelinePositionMappings[collectionType] ?: continue

            // The search below treats each type's mappings as ordered by ascending position.
            val result = if (mappings.isNotEmpty()) {
                val exactMatchIndex = mappings.indexOfFirst { timelinePosition == it.position }
                val foundExactMatch = exactMatchIndex >= 0
                // Without an exact match, matchIndex is the last mapping before the position, or
                // -1 when the position precedes every mapping.
                var matchIndex = if (!foundExactMatch) {
                    val firstAfter = mappings.indexOfFirst { pos ->
                        MediaPositionComparator.compare(timelinePosition, pos.position) < 0
                    }
                    // With no mapping after the position, the last mapping is the one last played
                    if (firstAfter >= 0) firstAfter - 1 else mappings.lastIndex
                } else exactMatchIndex
                // Example with mappings A, B, C and a position strictly between B and C:
                // matchIndex is 1. Non-greedy gives before [B], in range [], after [C]; greedy
                // gives before [A], in range [B], after [C]. An exact match on B gives the greedy
                // result.
                val includeMatch = foundExactMatch || options.greedy

                val inRange = if (includeMatch && matchIndex >= 0) {
                    listOf(mappings[matchIndex])
                } else emptyList()

                // For matchIndex -1 this picks the first mapping; at the last index nothing
                // follows.
                val after = if (matchIndex < mappings.size - 1) {
                    listOf(mappings[matchIndex + 1])
                } else emptyList()

                // If the match is not reported in range it counts as the item before; otherwise
                // the mapping preceding it does.
                val before = if (!includeMatch) {
                    if (matchIndex >= 0) listOf(mappings[matchIndex]) else emptyList()
                } else {
                    if (matchIndex > 0) listOf(mappings[matchIndex - 1]) else emptyList()
                }

                // Items are looked up by id in the flattened tree; first throws
                // NoSuchElementException if a mapped id is missing from the collection.
                val flatNavItems = flattenNavigationItems(collection.children)
                FetchNavigationItemReferencesResult(
                    itemsAfter = after.map { mapping ->
                        ReaderPublicationNavigationItemReference(
                            mapping.readerDocumentIndexInSpine,
                            flatNavItems.first { it.id == mapping.itemId },
                            collection
                        )
                    },
                    itemsBefore = before.map { mapping ->
                        ReaderPublicationNavigationItemReference(
                            mapping.readerDocumentIndexInSpine,
                            flatNavItems.first { it.id == mapping.itemId },
                            collection
                        )
                    },
                    itemsInRange = inRange.map { mapping ->
                        ReaderPublicationNavigationItemReference(
                            mapping.readerDocumentIndexInSpine,
                            flatNavItems.first { it.id == mapping.itemId },
                            collection
                        )
                    }
                )
            } else {
                FetchNavigationItemReferencesResult(emptyList(), emptyList(), emptyList())
            }

            flatItemsBefore.addAll(result.itemsBefore)
            flatItemsInRange.addAll(result.itemsInRange)
            flatItemsAfter.addAll(result.itemsAfter)
        }

        return FetchNavigationItemReferencesResult(flatItemsAfter, flatItemsBefore, flatItemsInRange)
    }

    override fun getTimelinePosition(
        navigationItem: ReaderPublicationNavigationItem
    ): TelnetroResult<SyncMediaTimelinePositionData> {
        // Checks run in a fixed order (foreign type, other publication, id not found), and each
        // failure returns a distinct error result instead of throwing.
        if (navigationItem !is NavigationItem) {
            return TelnetroResult.Error(
                TelnetroAudioPlayerException.InvalidNavigationItemType(
                    "The provided ReaderPublicationNavigationItem implementation was not created by the Telnetro library"
                )
            )
        }

        if (navigationItem.publicationHashSignature != publicationHash) {
            return TelnetroResult.Error(
                TelnetroAudioPlayerException.IncorrectNavigationItemPublication(
                    "The provided ReaderPublicationNavigationItem does not refer to the same publication as this timeline"
                )
            )
        }

        // If an id appears under several collection types, the first match in the map's iteration
        // order wins.
        val pos = flatPositions.firstOrNull { it.itemId == navigationItem.id }?.position
        return if (pos != null) {
            TelnetroResult.Success(pos)
        } else {
            TelnetroResult.Error(
                TelnetroAudioPlayerException.NavigationItemOutsideTimeline(
                    "The provided ReaderPublicationNavigationItem refers to a position in the publication which is outside this timeline"
                )
            )
        }
    }

    companion object {
        /**
         * Depth-first pre-order flattening: each item comes before its descendants, and siblings
         * keep their order.
         */
        fun flattenNavigationItems(list: List<NavigationItem>): List<NavigationItem> {
            val result = mutableListOf<NavigationItem>()
            for (item in list) {
                result.add(item)
                result.addAll(flattenNavigationItems(item.children))
            }
            return result
        }
    }
}
