package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 *
 * Represents a specified location or range in a publication.
 *
 */
interface ContentLocation {
    /**
     *
     * @return The locator properties that identifies the location represented by this content location instance.
     *
     */
    public val locator: SimpleLocatorData

    /**
     *
     * [ContentLocationContentResolver] provides methods for extracting plain text from the location represented by the
     * [ContentLocation] instance.
     *
     */
    public val contentResolver: ContentLocationContentResolver

    /**
     *
     * Fetch the complete list of content block targets that can be found inside the location.  A content block target
     * is an HTML block element (e.g DIV, P etc) in a telnetro publication.
     *
     * Calling this method is mainly useful when you want to retrieve a list of target block elements for annotations
     * from the content. From the list of returned target block elements, you can use these to fetch the location of that
     * annotation.
     *
     * @param fetchMode Determines which content block targets to include in the result
     *
     * @return A list containing the [ContentBlockTarget] that was found
     *
     */

    public suspend fun fetchContentBlockTargets(fetchMode: ContentBlockTargetFetchMode): TelnetroResult<List<ContentBlockTarget>>

    /**
     *
     * Fetches a list of all [ReaderDocument]s that are used by this [ContentLocation] instance.
     *
     * @return A list of [ReaderDocument]s
     *
     */

    public suspend fun fetchReaderDocuments(): TelnetroResult<List<ReaderDocument>>

    /**
     *
     * Asynchronously fetches a list of all [ReaderDocument]s that are used by this [ContentLocation] instance.
     *
     * @param onSuccess Returns a list of [ReaderDocument]s that are used by this [ContentLocation] instance.
     * @param onError Returns an error in case the reader documents could not be fetched.
     *
     */

    public fun fetchReaderDocuments(onSuccess: (result: List<ReaderDocument>) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Fetch a list of references to [ReaderPublicationNavigationItem]s that are found in the current content location.
     *
     * Note: To find links inside the current location, you can use the [ContentBlockTarget] instances acquired through
     * the [fetchContentBlockTargets] method.
     *
     * @param options Allows specifying on which publication navigation items you want to calculate a reference.
     *
     * @return Returns a [FetchNavigationItemReferencesResult] instance which contains the fetched navigation item
     * references.
     *
     */

    public suspend fun fetchNavigationItemReferences(options: FetchNavigationItemReferencesOptions): TelnetroResult<FetchNavigationItemReferencesResult>

    /**
     *
     * Asynchronously fetch a list of references to [ReaderPublicationNavigationItem]s that are found in the current
     * content location.
     *
     * Note: To find links inside the current location, you can use the [ContentBlockTarget] instances acquired through
     * the [fetchContentBlockTargets] method.
     *
     * @param options Allows specifying on which publication navigation items you want to calculate a reference.
     * @param onSuccess Returns a result with the fetched navigation item references.
     * @param onError Returns an error in case the references could not be fetched.
     *
     */

    public fun fetchNavigationItemReferences(options: FetchNavigationItemReferencesOptions, onSuccess: (result: FetchNavigationItemReferencesResult) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Collapse a content location of kind [SimpleLocatorKind.RANGE] to a new location at the start of the range.
     *
     * @return A new [ContentLocation] instance that points to the start of the range.
     *
     */

    public suspend fun collapseToStart(): TelnetroResult<ContentLocation>

    /**
     *
     * Asynchronously collapse a content location of kind [SimpleLocatorKind.RANGE] to a new location at the start of
     * the range.
     *
     * @param onSuccess Returns the new [ContentLocation] instance that points to the start of the range.
     * @param onError Returns an error in case the new content location could not be resolved.
     *
     */

    public fun collapseToStart(onSuccess: (result: ContentLocation) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Collapse a content location of kind [SimpleLocatorKind.RANGE] to a new location at the end of the range.
     *
     * @return A new [ContentLocation] instance, pointing to the end of this range.
     *
     */

    public suspend fun collapseToEnd(): TelnetroResult<ContentLocation>

    /**
     *
     * Asynchronously collapse a content location of kind [SimpleLocatorKind.RANGE] to a new location at the end of the
     * range.
     *
     * @param onSuccess Returns the new [ContentLocation] instance that points to the end of the range.
     * @param onError Returns an error in case the new content location could not be resolved.
     *
     */

    public fun collapseToEnd(onSuccess: (result: ContentLocation) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Compare this content location instance with a locator.
     *
     * @param otherLocation The other locator to compare against.
     *
     * @return A boolean value of true if this content location instance contains the locator. Otherwise false.
     *
     */

    public suspend fun contains(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    /**
     *
     * Asynchronously compare this content location instance with a locator.
     *
     * @param otherLocation The other locator to compare against.
     * @param onSuccess Returns a boolean value of true if this content location instance contains the locator. Otherwise false.
     * @param onError Returns an error in case the operation failed.
     *
     */

    public fun contains(otherLocation: SimpleLocatorData, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Compare this content location instance with a publication navigation item.
     *
     * @param otherLocation The other publication navigation item to compare against.
     *
     * @return A boolean value of true if this content location instance contains the publication navigation item.
     * Otherwise false.
     *
     */

    public suspend fun contains(otherLocation: ReaderPublicationNavigationItem): TelnetroResult<Boolean>

    /**
     *
     * Asynchronously compare this content location instance with a publication navigation item.
     *
     * @param otherLocation The other publication navigation item to compare against.
     * @param onSuccess Returns a boolean value of true if this content location instance contains the publication navigation item.
     * Otherwise false.
     * @param onError Returns an error in case the operation failed.
     *
     */

    public fun contains(otherLocation: ReaderPublicationNavigationItem, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Compares this content location instance with a locator.
     *
     * @param otherLocation The other locator to check against.
     *
     * @return A boolean value of true, if this content location instance is equivalent to the locator.
     * Otherwise false.
     *
     */

    public suspend fun equalsLocator(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    /**
     *
     * Asynchronously compares this content location instance with a locator.
     *
     * @param otherLocation The other locator to check against.
     * @param onSuccess Returns a boolean value of true, if this content location instance is equivalent to the locator.
     * Otherwise false.
     * @param onError Returns an error in case the operation failed.
     *
     */

    public fun equalsLocator(otherLocation: SimpleLocatorData, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Compares this content location instance with a [ReaderPublicationNavigationItem] instance.
     *
     * @param otherLocation The other navigation item to check against.
     *
     * @return A boolean value of true, if this content location instance is equivalent to the navigation item.
     * Otherwise false.
     *
     */

    public suspend fun equalsLocator(otherLocation: ReaderPublicationNavigationItem): TelnetroResult<Boolean>

    /**
     *
     * Asynchronously compares this content location instance with a [ReaderPublicationNavigationItem] instance.
     *
     * @param otherLocation The other navigation item to check against.
     * @param onSuccess Returns a boolean value of true, if this content location instance is equivalent to the navigation item.
     * Otherwise false.
     * @param onError Returns an error in case the operation failed.
     *
     */

    public fun equalsLocator(otherLocation: ReaderPublicationNavigationItem, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Performs a set test operation between this content location and a locator. The method returns true
     * if any part of this location or range intersects with the other location or range. Otherwise, the method returns
     * false.
     *
     * @param otherLocation The other locator to intersect with
     *
     * @return A boolean value of true, if the two locations intersect. Otherwise false.
     *
     */

    public suspend fun intersects(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    /**
     *
     * Asynchronously performs a set test operation between this content location and a locator. The method returns true
     * if any part of this location or range intersects with the other location or range. Otherwise, the method returns
     * false.
     *
     * @param otherLocation The other locator to intersect with
     * @param onSuccess Returns a boolean value of true, if the two locations intersect. Otherwise false.
     * @param onError Returns an error in case the operation failed.
     *
     */

    public fun intersects(otherLocation: SimpleLocatorData, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Performs a set test operation between this content location and a publication navigation item. The method returns true
     * if any part of this location or range intersects with the publication navigation item. Otherwise, the method returns
     * false.
     *
     * @param otherLocation The publication navigation item to intersect with
     *
     * @return A boolean value of true, if the two locations intersect. Otherwise false.
     *
     */

    public suspend fun intersects(otherLocation: ReaderPublicationNavigationItem): TelnetroResult<Boolean>

    /**
     *
     * Asynchronously performs a set test operation between this content location and a publication navigation item. The method returns true
     * if any part of this location or range intersects with the publication navigation item. Otherwise, the method returns
     * false.
     *
     * @param otherLocation The publication navigation item to intersect with
     * @param onSuccess Returns a boolean value of true, if the two locations intersect. Otherwise false.
     * @param onError Returns an error in case the operation failed.
     *
     */

    public fun intersects(otherLocation: ReaderPublicationNavigationItem, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Compares this content location instance with a locator. Checks if the starting location of this content
     * location instance starts after the location of the other locator.
     *
     * @param otherLocation The other locator to compare against.
     *
     * @return A boolean value of true, if the starting location of this content location instance starts after the
     * location of the other locator.
     *
     */

    public suspend fun isAfter(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    /**
     *
     * Asynchronously compares this content location instance with a locator. Checks if the starting location of this content
     * location instance starts after the location of the other locator.
     *
     * @param otherLocation The other locator to compare against.
     * @param onSuccess Returns a boolean value of true, if the starting location of this content location instance starts after the
     * location of the other locator.
     * @param onError Returns an error in case the operation failed.
     *
     */

    public fun isAfter(otherLocation: SimpleLocatorData, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Compares this content location instance with a [ReaderPublicationNavigationItem] instance. Checks if the starting location of this content
     * location instance starts after the one of the other navigation item.
     *
     * @param otherLocation The other navigation item to compare against.
     *
     * @return A boolean value of true, if the starting location of this content location instance starts after the
     * one of the other navigation item.
     *
     */

    public suspend fun isAfter(otherLocation: ReaderPublicationNavigationItem): TelnetroResult<Boolean>

    /**
     *
     * Asynchronously compares this content location instance with a [ReaderPublicationNavigationItem] instance. Checks if the starting location of this content
     * location instance starts after the one of the other navigation item.
     *
     * @param otherLocation The other navigation item to compare against.
     * @param onSuccess Returns a boolean value of true, if the starting location of this content location instance starts after the
     * one of the other navigation item.
     * @param onError Returns an error in case the operation failed.
     *
     */

    public fun isAfter(otherLocation: ReaderPublicationNavigationItem, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Compares this content location instance with a locator. Checks if the starting location of this content location
     * instance starts before the starting location of the other locator.
     *
     * @param otherLocation The other locator to compare against
     *
     * @return A boolean value of true if the on starting location of this content location instance starts before the starting location
     * of the other locator.
     *
     */

    public suspend fun isBefore(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    /**
     *
     * Asynchronously compares this content location instance with a locator. Checks if the starting location of this content location
     * instance starts before the starting location of the other locator.
     *
     * @param otherLocation The other locator to compare against
     * @param onSuccess Returns a boolean value of true if the on starting location of this content location instance starts before the starting location
     * of the other locator.
     * @param onError Returns an error in case the operation failed.
     *
     */

    public fun isBefore(otherLocation: SimpleLocatorData, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Compares this content location instance with a [ReaderPublicationNavigationItem] instance. Checks if the starting location of this
     * content location instance starts before the starting location of the other navigation item.
     *
     * @param otherLocation The other navigation item to compare against
     *
     * @return A boolean value of true if the starting location of this content location instance starts before the starting location
     * of the other navigation item.
     *
     */

    public suspend fun isBefore(otherLocation: ReaderPublicationNavigationItem): TelnetroResult<Boolean>

    /**
     *
     * Asynchronously compares this content location instance with a [ReaderPublicationNavigationItem] instance. Checks if the starting location of this
     * content location instance starts before the starting location of the other navigation item.
     *
     * @param otherLocation The other navigation item to compare against
     * @param onSuccess Returns a boolean value of true if the starting location of this content location instance starts before the starting location
     * of the other navigation item.
     * @param onError Returns an error in case the operation failed.
     *
     */

    public fun isBefore(otherLocation: ReaderPublicationNavigationItem, onSuccess: (result: Boolean) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Creates a new range location starting from the current instance and ending at the specified
     * destination [SimpleLocatorData].
     *
     * @param endLocation The location to use as the end of the range.
     *
     * @return A new [ContentLocation] instance representing the range from the current location to the [endLocation].
     *
     */

    public suspend fun createRangeTo(endLocation: SimpleLocatorData): TelnetroResult<ContentLocation>

    /**
     *
     * Asynchronously creates a new range location starting from the current instance and ending at the specified
     * destination [SimpleLocatorData].
     *
     * @param endLocation The location to use as the end of the range.
     * @param onSuccess Returns a new [ContentLocation] instance representing the range from the current location to the [endLocation].
     * @param onError Returns an error in case the new content location could not be created.
     *
     */

    public fun createRangeTo(endLocation: SimpleLocatorData, onSuccess: (result: ContentLocation) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     *
     * Creates a new range location starting from the current instance and ending at the specified
     * destination [ReaderPublicationNavigationItem].
     *
     * @param endLocation The location to use as the end of the range.
     *
     * @return A new [ContentLocation] instance representing the range from the current location to the [endLocation].
     *
     */

    public suspend fun createRangeTo(endLocation: ReaderPublicationNavigationItem): TelnetroResult<ContentLocation>

    /**
     *
     * Asynchronously creates a new range location starting from the current instance and ending at the specified
     * destination [ReaderPublicationNavigationItem].
     *
     * @param endLocation The location to use as the end of the range.
     * @param onSuccess Returns a new [ContentLocation] instance representing the range from the current location to the [endLocation].
     * @param onError Returns an error in case the new content location could not be created.
     *
     */

    public fun createRangeTo(endLocation: ReaderPublicationNavigationItem, onSuccess: (result: ContentLocation) -> Unit, onError: (error: TelnetroException) -> Unit)
    
}
