/*
 * Answers timeline queries for one reading session by passing each one, tagged with the session
 * ID, to a channel that queries the web client, and wraps the answer or any thrown error in a
 * TelnetroResult. Locators and navigation items are both turned into WebClientLocation values
 * before they reach the channel. Navigation items must be the app's NavigationItem type, because
 * that type supplies the spine index and id the channel needs. Batch queries return an outer
 * result for the whole call and an inner result for each element. Callback overloads are built on
 * the suspend methods, and length, documents, serialized data and unit are fixed at construction.
 */
package app.reader

import app.channel.ContentPositionTimelineChannel
import app.navigation.NavigationItem
import app.navigation.runBlockWithResult
import com.telnetro.core.base.IntegerRange
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelinePositionResult
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationNavigationItem
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * A [ContentPositionTimeline] implementation.
 *
 * @property sessionId The session ID this timeline is tied to.
 * @property length The length of the ContentPositionTimeline.
 * @property readerDocuments The ReaderDocuments within the reading session.
 * @property serializedData The serialized form of this timeline.
 * @property unit The ContentPositionTimelineUnit for this timeline.
 * @property channel Used to query the web client for timeline data.
 */
class ContentPositionTimelineImpl(
  private val sessionId: Int,
  override val length: Int,
  override val readerDocuments: List<ReaderDocument>,
  override val serializedData: String,
  override val unit: ContentPositionTimelineUnit,
  private val channel: ContentPositionTimelineChannel
) : ContentPositionTimeline, CoroutineScope {

  /**
   * The getter returns Dispatchers.Main on each read, so coroutines started in this scope without
   * their own dispatcher run on the main thread; the context holds no Job.
   */
  override val coroutineContext: CoroutineContext
    get() = Dispatchers.Main

  /**
   * Maps a timeline position to a locator. Whatever the channel throws is caught below and
   * returned as an Error, so this method does not throw for channel failures.
   */
  override suspend fun fetchLocator(position: Int): TelnetroResult<SimpleLocatorData> {
    return try {
      val locator = channel.fetchLocator(sessionId, position)
      TelnetroResult.Success(locator)
    } catch (error: Throwable) {
      TelnetroResult.Error(error.toTelnetroException())
    }
  }

  /**
   * Asks for one locator spanning two positions; start and end are passed on unchanged, with no
   * ordering or range check here.
   */
  override suspend fun fetchLocatorAsRange(
    startPosition: Int,
    endPosition: Int
  ): TelnetroResult<SimpleLocatorData> {
    return try {
      val locator = channel.fetchLocatorAsRange(sessionId, startPosition, endPosition)
      TelnetroResult.Success(locator)
    } catch (error: Throwable) {
      TelnetroResult.Error(error.toTelnetroException())
    }
  }

  /**
   * The locator is wrapped in WebClientLocation.Locator because the channel takes locators and
   * navigation items through the same location type.
   */
  override suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<Int> {
    return try {
      val position = channel.fetchTimelinePosition(sessionId, WebClientLocation.Locator(locator))
      TelnetroResult.Success(position)
    } catch (error: Throwable) {
      TelnetroResult.Error(error.toTelnetroException())
    }
  }

  override suspend fun fetchTimelinePositions(locators: List<SimpleLocatorData>): TelnetroResult<List<TelnetroResult<Int>>> {
    return try {
      val webClientLocators = locators.map { locator -> WebClientLocation.Locator(locator) }
      val results = channel.fetchTimelinePositions(sessionId, webClientLocators)
      // Each channel result becomes an inner TelnetroResult in the same order, and an Error keeps
      // the web client's message and errorType. For example, if the second of three locators
      // cannot be placed, the result is Success([Success(p1), Error(e), Success(p3)]).
      val telnetroResults = results.map { result -> when (result) {
        is ContentPositionTimelinePositionResult.Error -> TelnetroResult.Error(TelnetroException(message = result.errorMessage, errorType = result.errorType))
        is ContentPositionTimelinePositionResult.Success -> TelnetroResult.Success(result.result)
      }}

      // The outer result is Success even when every inner result is an Error; it is an Error only
      // when the channel call or the mapping throws.
      TelnetroResult.Success(telnetroResults)
    } catch (error: Throwable) {
      TelnetroResult.Error(error.toTelnetroException())
    }
  }

  override suspend fun fetchTimelinePositionsForNavigationItems(navigationItems: List<ReaderPublicationNavigationItem>): TelnetroResult<List<TelnetroResult<Int>>> {
    return try {
      // The type check runs inside an eager map, so one item of another type aborts the whole
      // batch before the channel is called, and the outer result is an Error.
      val webClientNavigationItems = navigationItems.map { navigationItem ->
        if (navigationItem !is NavigationItem) throw InvalidReaderPublicationNavigationItem()
        WebClientLocation.NavigationItem(navigationItem.spineIndex, navigationItem.id)
      }
      // This uses the same channel method as the locator batch, because both send a list of
      // WebClientLocation values.
      val results = channel.fetchTimelinePositions(sessionId, webClientNavigationItems)
      val telnetroResults = results.map { result -> when (result) {
        is ContentPositionTimelinePositionResult.Error -> TelnetroResult.Error(TelnetroException(message = result.errorMessage, errorType = result.errorType))
        is ContentPositionTimelinePositionResult.Success -> TelnetroResult.Success(result.result)
      }}

      TelnetroResult.Success(telnetroResults)
    } catch (error: Throwable) {
      TelnetroResult.Error(error.toTelnetroException())
    }
  }

  /**
   * Returns the span of timeline positions covered by the locator, as reported by the web client.
   */
  override suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<IntegerRange> {
    return try {
      val result = channel.fetchTimelineRange(sessionId, WebClientLocation.Locator(locator))
      TelnetroResult.Success(result)
    } catch (error: Throwable) {
      TelnetroResult.Error(error.toTelnetroException())
    }
  }

  override suspend fun fetchTimelinePosition(navigationItem: ReaderPublicationNavigationItem): TelnetroResult<Int> {
    return try {
      // Throwing inside the try means an item of the wrong type is reported through the same catch
      // as channel failures, not thrown to the caller.
      if (navigationItem !is NavigationItem) throw InvalidReaderPublicationNavigationItem()
      val result = channel.fetchTimelinePosition(sessionId, WebClientLocation.NavigationItem(navigationItem.spineIndex, navigationItem.id))
      TelnetroResult.Success(result)
    } catch (error: Throwable) {
      TelnetroResult.Error(error.toTelnetroException())
    }
  }

  override suspend fun fetchTimelineRange(navigationItem: ReaderPublicationNavigationItem): TelnetroResult<IntegerRange> {
    return try {
      // Same type guard as in fetchTimelinePosition; only NavigationItem carries the spineIndex
      // and id that WebClientLocation.NavigationItem needs.
      if (navigationItem !is NavigationItem) throw InvalidReaderPublicationNavigationItem()
      val result = channel.fetchTimelineRange(sessionId, WebClientLocation.NavigationItem(navigationItem.spineIndex, navigationItem.id))
      TelnetroResult.Success(result)
    } catch (error: Throwable) {
      TelnetroResult.Error(error.toTelnetroException())
    }
  }

  /**
   * onSuccess receives the per-item list, so each inner result still has to be checked for Error
   * even when onSuccess runs. onError is for failures of the whole call, such as an item of the
   * wrong type.
   */
  override fun fetchTimelinePositionsForNavigationItems(
    navigationItems: List<ReaderPublicationNavigationItem>,
    onSuccess: (List<TelnetroResult<Int>>) -> Unit,
    onError: (TelnetroException) -> Unit
  ) = runBlockWithResult({ fetchTimelinePositionsForNavigationItems(navigationItems) }, onSuccess, onError)

  /**
   * Whether the locator intersects is decided by the web client; false arrives as a Success, not
   * as an Error.
   */
  override suspend fun intersectsLocator(locator: SimpleLocatorData): TelnetroResult<Boolean> {
    return try {
      val result = channel.fetchIntersectsLocator(sessionId, WebClientLocation.Locator(locator))
      TelnetroResult.Success(result)
    } catch (error: Throwable) {
      TelnetroResult.Error(error.toTelnetroException())
    }
  }

  override suspend fun intersectsLocator(navigationItem: ReaderPublicationNavigationItem): TelnetroResult<Boolean> {
    return try {
      // An item of the wrong type gives an Error result here, not false.
      if (navigationItem !is NavigationItem) throw InvalidReaderPublicationNavigationItem()
      val result = channel.fetchIntersectsLocator(sessionId, WebClientLocation.NavigationItem(navigationItem.spineIndex, navigationItem.id))
      TelnetroResult.Success(result)
    } catch (error: Throwable) {
      TelnetroResult.Error(error.toTelnetroException())
    }
  }

  /**
   * These callback overloads run the matching suspend method through runBlockWithResult, so they share
   * its conversion of failures into TelnetroException.
   */
  override fun fetchLocator(position: Int, onSuccess: (SimpleLocatorData) -> Unit, onError: (TelnetroException) -> Unit) = runBlockWithResult({ fetchLocator(position) }, onSuccess, onError)
  override fun fetchLocatorAsRange(startPosition: Int, endPosition: Int, onSuccess: (SimpleLocatorData) -> Unit, onError: (TelnetroException) -> Unit) = runBlockWithResult({ fetchLocatorAsRange(startPosition, endPosition) }, onSuccess, onError)
  override fun fetchTimelinePosition(locator: SimpleLocatorData, onSuccess: (Int) -> Unit, onError: (TelnetroException) -> Unit) = runBlockWithResult({ fetchTimelinePosition(locator) }, onSuccess, onError)
  override fun fetchTimelinePosition(navigationItem: ReaderPublicationNavigationItem, onSuccess: (Int) -> Unit, onError: (TelnetroException) -> Unit) = runBlockWithResult({ fetchTimelinePosition(navigationItem) }, onSuccess, onError)
  override fun fetchTimelineRange(locator: SimpleLocatorData, onSuccess: (IntegerRange) -> Unit, onError: (TelnetroException) -> Unit) = runBlockWithResult({ fetchTimelineRange(locator) }, onSuccess, onError)
  override fun fetchTimelineRange(navigationItem: ReaderPublicationNavigationItem, onSuccess: (IntegerRange) -> Unit, onError: (TelnetroException) -> Unit) = runBlockWithResult({ fetchTimelineRange(navigationItem) }, onSuccess, onError)
  /**
   * As with the navigation-item batch, onSuccess gets the inner results per locator, in input
   * order, and may contain Error entries.
   */
  override fun fetchTimelinePositions(locators: List<SimpleLocatorData>, onSuccess: (List<TelnetroResult<Int>>) -> Unit, onError: (TelnetroException) -> Unit) = runBlockWithResult({ fetchTimelinePositions(locators) }, onSuccess, onError)
  override fun intersectsLocator(locator: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit) = runBlockWithResult({ intersectsLocator(locator) }, onSuccess, onError)
  override fun intersectsLocator(navigationItem: ReaderPublicationNavigationItem, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit) = runBlockWithResult({ intersectsLocator(navigationItem) }, onSuccess, onError)
}
