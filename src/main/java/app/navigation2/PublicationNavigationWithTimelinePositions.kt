/*
 * Pairs a publication's navigation with, for each collection type, a list of timeline positions
 * for its navigation items.
 */
package app.navigation2

import app.navigation.PublicationNavigation
import com.telnetro.readingsystem.base.NavigationCollectionType

data class PublicationNavigationWithTimelinePositions(
    val publicationNavigation: PublicationNavigation,
    val navItemTimelinePositionMappings: Map<NavigationCollectionType, List<ReaderPublicationNavigationItemTimelinePosition>>,
)
