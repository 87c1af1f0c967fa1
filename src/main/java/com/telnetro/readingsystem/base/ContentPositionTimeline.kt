package com.telnetro.readingsystem.base

import com.telnetro.core.base.IntegerRange
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 *
 * Represents a timeline for creating [SimpleLocatorData] instances. Each instance of the timeline has a unique
 * length. When requesting a locator from the timeline, you can look up by providing a 0-based character position
 * on the timeline.
 *
 */
interface ContentPositionTimeline {
  /**
   *
   * @return The unit for the timeline.
   *
   */
  public val unit: ContentPositionTimelineUnit

  /**
   *
   * @return The length of the timeline.
   *
   */
  public val length: Int

  /**
   *
   * Create a serialized text representation of the current state of the timeline.
   *
   * @return The serialized timeline data as a string
   *
   */
  public val serializedData: String

  /**
   *
   * @return A list of [ReaderDocument]s that the timeline was built from.
   *
   */
  public val readerDocuments: List<ReaderDocument>

  /**
   *
   * Fetch the timeline position of the given locator.
   *
   * @param locator A locator
   *
   * @return The timeline position for the provided locator, or null if the timeline does not contain a location
   * that intersects with the given locator.
   *
   */

  public suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<Int?>

  /**
   *
   * Asynchronously fetch the timeline position of the given locator.
   *
   * @param locator A locator
   * @param onSuccess Returns the timeline position for the provided locator, or null if the timeline does not contain a location
   * that intersects with the given locator.
   * @param onError Returns an error in case the operation failed.
   *
   */

  public fun fetchTimelinePosition(locator: SimpleLocatorData, onSuccess: (result: Int) -> Unit, onError: (error: TelnetroException) -> Unit)

  /**
   *
   * Fetch the timeline position of the given navigation item.
   *
   * @param navigationItem The navigation item to get the relative position from
   *
   * @return A timeline position for the given item, or null if the content is not part of the timeline
   *
   */

  public suspend fun fetchTimelinePosition(navigationItem: ReaderPublicationNavigationItem): TelnetroResult<Int?>

  /**
   *
   * Asynchronously fetch the timeline position of the given navigation item.
   *
   * @param navigationItem The navigation item to get the relative position from
   * @param onSuccess Returns a timeline position for the given item, or null if the content is not part of the timeline
   * @param onError Returns an error in case the operation failed.
   *
   */

  public fun fetchTimelinePosition(navigationItem: ReaderPublicationNavigationItem, onSuccess: (result: Int) -> Unit, onError: (error: TelnetroException) -> Unit)

  /**
   *
   * Fetch the timeline positions for the given reader publication navigation items.
   *
   * For each navigation item, a [TelnetroResult] is returned, which holds the position. If a given navigation item
   * has no matching position in the timeline, an error is returned.
   *
   * @param navigationItems The navigation items to fetch the positions for
   *
   * @return A list of [TelnetroResult]s containing the position of each navigation item
   *
   */

  public suspend fun fetchTimelinePositionsForNavigationItems(navigationItems: List<ReaderPublicationNavigationItem>): TelnetroResult<List<TelnetroResult<Int>>>

  /**
   *
   * Asynchronously fetch the timeline positions for the given reader publication navigation items.
   *
   * For each navigation item, a [TelnetroResult] is returned, which holds the position. If a given navigation item
   * has no matching position in the timeline, an error is returned.
   *
   * @param navigationItems The navigation items to fetch the positions for
   * @param onSuccess Returns a list of [TelnetroResult]s containing the position of each navigation item
   * @param onError Returns an error in case the operation failed.
   *
   */

  public fun fetchTimelinePositionsForNavigationItems(navigationItems: List<ReaderPublicationNavigationItem>, onSuccess: (result: List<TelnetroResult<Int>>) -> Unit, onError: (error: TelnetroException) -> Unit)

  /**
   *
   * Fetch a list of timeline positions for the given locations.
   *
   * A result from the returned list will be an error if no matching location can be found in the timeline.
   *
   * @param locators The locators to fetch timeline positions for
   *
   * @return A list of [TelnetroResult]s containing the timeline positions, or an error
   *
   */

  public suspend fun fetchTimelinePositions(locators: List<SimpleLocatorData>): TelnetroResult<List<TelnetroResult<Int>>>

  /**
   *
   * Asynchronously fetch a list of timeline positions for the given locations.
   *
   * A result from the returned list will be an error if no matching location can be found in the timeline.
   *
   * @param locators The locators to fetch timeline positions for
   * @param onSuccess Returns a list of [TelnetroResult]s containing the timeline positions, or an error
   * @param onError Returns an error in case the operation failed.
   *
   */

  public fun fetchTimelinePositions(locators: List<SimpleLocatorData>, onSuccess: (result: List<TelnetroResult<Int>>) -> Unit, onError: (error: TelnetroException) -> Unit)

  /**
   *
   * Fetch a timeline position range for the given locator.
   *
   * @param locator A locator
   *
   * @return An [IntegerRange] string, or an error
   *
   */

  public suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<IntegerRange?>

  /**
   *
   * Asynchronously fetch a timeline position range for the given locator.
   *
   * @param locator A locator
   * @param onSuccess Returns an [IntegerRange] string
   * @param onError Returns an error in case the operation failed.
   *
   */

  public fun fetchTimelineRange(locator: SimpleLocatorData, onSuccess: (result: IntegerRange) -> Unit, onError: (error: TelnetroException) -> Unit)

  /**
   *
   * Fetch a timeline position range for the given navigation item.
   *
   * @param navigationItem A navigation item
   *
   * @return An [IntegerRange] string, or an error
   *
   */

  public suspend fun fetchTimelineRange(navigationItem: ReaderPublicationNavigationItem): TelnetroResult<IntegerRange?>

  /**
   *
   * Asynchronously fetch a timeline position range for the given navigation item.
   *
   * @param navigationItem A optional [ReaderPublicationNavigationItem]
   * @param onSuccess Returns an [IntegerRange] string, or an error
   * @param onError Returns an error in case the operation failed.
   *
   */

  public fun fetchTimelineRange(navigationItem: ReaderPublicationNavigationItem, onSuccess: (result: IntegerRange) -> Unit, onError: (error: TelnetroException) -> Unit)

  /**
   *
   * Fetch a [SimpleLocatorData] at the given timeline position.
   *
   * A location representing the timeline position is returned.
   *
   * @param timelinePosition A timeline position (0 based)
   *
   * @return A simple locator, or an error.
   *
   */

  public suspend fun fetchLocator(timelinePosition: Int): TelnetroResult<SimpleLocatorData>

  /**
   *
   * Asynchronously fetch a [SimpleLocatorData] at the given timeline position.
   *
   * A location representing the timeline position is returned.
   *
   * @param timelinePosition A timeline position (0 based)
   * @param onSuccess Returns a simple locator
   * @param onError Returns an error in case the operation failed.
   *
   */

  public fun fetchLocator(timelinePosition: Int, onSuccess: (result: SimpleLocatorData) -> Unit, onError: (error: TelnetroException) -> Unit)

  /**
   *
   * Fetch a [SimpleLocatorData] that spans the provided timeline position range.
   *
   * @param start A timeline position (0 based)
   * @param end A timeline position (0 based)
   *
   * @return A [SimpleLocatorData] that spans the timeline positions, or an error
   *
   */

  public suspend fun fetchLocatorAsRange(start: Int, end: Int): TelnetroResult<SimpleLocatorData>

  /**
   *
   * Fetch a [SimpleLocatorData] that spans the provided timeline position range.
   *
   * @param start A timeline position (0 based)
   * @param end A timeline position (0 based)
   * @param onSuccess Returns a [SimpleLocatorData] that spans the timeline positions
   * @param onError Returns an error, if operation failed
   *
   */

  public fun fetchLocatorAsRange(start: Int, end: Int, onSuccess: (result: SimpleLocatorData) -> Unit, onError: (error: TelnetroException) -> Unit)

  /**
   *
   * Fetch a boolean value that determines if a [SimpleLocatorData] contains a intersecting portion of this
   * timeline.
   *
   * @param locator A simple locator to check if it intersects with this timeline
   *
   * @return A boolean value to determine if this timeline contains a part of the provided locator, or an error
   *
   */

  public suspend fun intersectsLocator(locator: SimpleLocatorData): TelnetroResult<Boolean>

  /**
   *
   * Asynchronously fetch a boolean value that determines if a [SimpleLocatorData] contains a intersecting portion of this
   * timeline.
   *
   * @param locator A simple locator to check if it intersects with this timeline
   * @param onSuccess Returns a boolean value to determine if this timeline contains a part of the provided locator
   * @param onError Returns an error, if operation failed
   *
   */

  public fun intersectsLocator(locator: SimpleLocatorData, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

  /**
   *
   * Fetch a boolean value that determines if a [ReaderPublicationNavigationItem] contains a intersecting portion
   * of this timeline.
   *
   * @param navigationItem A navigation item to check if it intersects with this timeline
   *
   * @return A boolean value to determine if this timeline contains a part of the provided locator, or an error
   *
   */

  public suspend fun intersectsLocator(navigationItem: ReaderPublicationNavigationItem): TelnetroResult<Boolean>

  /**
   *
   * Asynchronously fetch a boolean value that determines if a [ReaderPublicationNavigationItem] contains a intersecting portion
   * of this timeline.
   *
   * @param navigationItem A navigation item to check if it intersects with this timeline
   * @param onSuccess Returns a boolean value to determine if this timeline contains a part of the provided locator
   * @param onError Returns an error, if operation failed
   *
   */

  public fun intersectsLocator(navigationItem: ReaderPublicationNavigationItem, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

}
