package com.telnetro.readingsystem.base

import com.telnetro.core.base.Rect
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.PageSpreadSlot
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Old code that names VisiblePageData still compiles against the same interface. ReplaceWith lets
 * the IDE rewrite those usages to VisiblePage.
 */
@Deprecated("Use the new VisiblePage instead", ReplaceWith("VisiblePage"))
public typealias VisiblePageData = VisiblePage

/**
 * This interface describes a visible page (or visible part of a spreaded page), and contains methods
 * that give information about the visible content of the page, as well as methods to modify the
 * visible page.
 */
public interface VisiblePage {
  /**
   * [PageSpreadSlot] describes the placement of the page in its page spread.
   */
  public val pageSpreadSlot: PageSpreadSlot

  /**
   * The index in the reader's ordered collection of documents where this [VisiblePage]'s reader
   * document is found.
   */
  public val readerDocumentIndexInSpine: Int

  /**
   * Rectangle that describes the location on the visible rendered page for this [VisiblePage].
   */
  public val boundingClientRect: Rect?

  /**
   * [SimpleLocatorData] to the beginning of the content in the page.
   */
  public val startLocator: SimpleLocatorData

  /**
   * [SimpleLocatorData] to the content range of the page.
   */
  public val rangeLocator: SimpleLocatorData

  /**
   * Fetches rectangles from the visible page based on the provided [locator].
   *
   * @param locator The [SimpleLocatorData] used to determine which content to extract rectangles from.
   * @param options Options for specifying the type of rectangles to fetch. Defaults to
   * [VisibleContentRectsOptions] with no specific options set.
   * @return A [TelnetroResult] containing a [VisibleContentRectsResultData] object with the requested
   * rectangles or an error.
   */
  public suspend fun fetchRectsForVisibleContent(locator: SimpleLocatorData? = null,
      options: VisibleContentRectsOptions = VisibleContentRectsOptions()):
      TelnetroResult<VisibleContentRectsResultData>

  /**
   * Callback variant of [fetchRectsForVisibleContent]: instead of returning the result directly, it
   * passes it to [onSuccess] or [onError].
   *
   * @param locator The [SimpleLocatorData] used to determine which content to extract rectangles from.
   * @param options Options for specifying the type of rectangles to fetch. Defaults to
   * [VisibleContentRectsOptions] with no specific options set.
   * @param onSuccess Called with a [VisibleContentRectsResultData] when the rectangles are fetched.
   * @param onError Called with a [TelnetroException] when fetching the rectangles fails.
   */
  public fun fetchRectsForVisibleContent(locator: SimpleLocatorData? = null,
      options: VisibleContentRectsOptions = VisibleContentRectsOptions(),
      onSuccess: (value: VisibleContentRectsResultData) -> Unit, onError: (error: TelnetroException)
      -> Unit)

  /**
   * Sets the content selection to the given [locator].
   *
   * @param locator The [SimpleLocatorData] specifying the content range to select.
   * @return A [TelnetroResult] containing Unit if the operation was successful, or an error
   * otherwise.
   */
  public suspend fun setContentSelection(locator: SimpleLocatorData): TelnetroResult<Unit>

  /**
   * Callback variant of [setContentSelection]: instead of returning the result directly, it calls
   * [onSuccess] or [onError].
   */
  public fun setContentSelection(locator: SimpleLocatorData, onSuccess: () -> Unit,
      onError: (error: TelnetroException) -> Unit)
}
