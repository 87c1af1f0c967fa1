/*
 * WebContentLocation holds one locator inside an EPUB publication and answers position queries
 * about it, such as collapsing, building ranges, ordering, intersection and containment, by
 * forwarding each one over a ReaderPublicationBridge keyed by the publication id. Each suspend
 * method runs its bridge call inside runCatching, so a thrown exception comes back as
 * TelnetroResult.Error rather than escaping. Methods that produce a new location wrap the returned
 * locator in a new WebContentLocation that shares the same channel and publication. Overloads that
 * take a navigation item accept only NavigationItem instances and send that item's spine index and
 * id. Callback overloads hand the suspend versions to ResultLauncher, with this object as a
 * CoroutineScope on the main dispatcher.
 */
package app.reader

import app.channel.ReaderPublicationBridge
import app.navigation.NavigationItem
import app.navigation.ResultLauncher
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.common.WebClientLocation
import com.telnetro.readingsystem.base.ContentBlockTarget
import com.telnetro.readingsystem.base.ContentBlockTargetFetchMode
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentLocationContentResolver
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResult
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItemReference
import com.telnetro.readingsystem.base.WebClientFetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.WebClientReaderPublicationNavigationItemReferenceData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationNavigationItem
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import reader.EpubReaderPublicationBase

/**
 * All three properties are fixed at construction, and every location derived from this one reuses
 * the same channel and publication, so only the locator differs between related locations.
 */
class WebContentLocation internal constructor(
    override val locator: SimpleLocatorData,
    internal val channel: ReaderPublicationBridge,
    internal val publication: EpubReaderPublicationBase,
) : ContentLocation, CoroutineScope {
    /**
     * Runs [block] and wraps its value, or what it throws, in a TelnetroResult.
     */
    private inline fun <T> runCatching(block: () -> T): TelnetroResult<T> =
        kotlin.runCatching(block).mapToTelnetroResult()

    /**
     * The resolver is built once, from this location's publication id, locator and channel, and is
     * not rebuilt if those are used elsewhere.
     */
    override val contentResolver: ContentLocationContentResolver =
        TextContentResolver(
            publicationId = publication.publicationId,
            locator = locator,
            channel = channel,
        )

    /**
     * The bridge returns a locator for the collapsed point, which is wrapped as a new location; on
     * failure a new Error carrying the same exception is returned.
     */
    override suspend fun collapseToEnd(): TelnetroResult<ContentLocation> {
        val result =
            runCatching {
                channel.locationCollapseToEnd(publication.publicationId, locator)
            }
        return when (result) {
            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
            is TelnetroResult.Success -> TelnetroResult.Success(WebContentLocation(result.data, channel, publication))
        }
    }

    /**
     * Same flow as collapseToEnd, but the bridge is asked for the start point of this location.
     */
    override suspend fun collapseToStart(): TelnetroResult<ContentLocation> {
        val result =
            runCatching {
                channel.locationCollapseToStart(publication.publicationId, locator)
            }
        return when (result) {
            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
            is TelnetroResult.Success -> TelnetroResult.Success(WebContentLocation(result.data, channel, publication))
        }
    }

    /**
     * This location's own locator is sent as is, while the argument is wrapped as
     * WebClientLocation.Locator so the bridge can tell it apart from a navigation-item target.
     */
    override suspend fun contains(location: SimpleLocatorData): TelnetroResult<Boolean> =
        runCatching {
            channel.locationContains(publication.publicationId, locator, WebClientLocation.Locator(location))
        }

    /**
     * The range runs from this locator to endLocation; the bridge builds it, and the returned
     * locator becomes a new location that shares this channel and publication.
     */
    override suspend fun createRangeTo(endLocation: SimpleLocatorData): TelnetroResult<ContentLocation> {
        val result =
            runCatching {
                channel.locationCreateRange(publication.publicationId, locator, WebClientLocation.Locator(endLocation))
            }
        return when (result) {
            is TelnetroResult.Error -> result
            is TelnetroResult.Success -> TelnetroResult.Success(WebContentLocation(result.data, channel, publication))
        }
    }

    /**
     * The answer comes from the bridge's comparison of the two locators, not from a local
     * comparison of SimpleLocatorData values.
     */
    override suspend fun equalsLocator(otherLocation: SimpleLocatorData): TelnetroResult<Boolean> =
        runCatching {
            channel.locationEquals(publication.publicationId, locator, WebClientLocation.Locator(otherLocation))
        }

    /**
     * Any throw for a single target, whether from the spine lookup, a failed tree fetch, null tree
     * data or an unknown block id, ends the whole mapping, and runCatching returns one Error
     * instead of a partial list.
     */
    override suspend fun fetchContentBlockTargets(mode: ContentBlockTargetFetchMode): TelnetroResult<List<ContentBlockTarget>> =
        runCatching {
            // Here this location's own locator is passed wrapped as WebClientLocation.Locator,
            // unlike the comparison methods, which send it unwrapped.
            val targets = channel.fetchLocationContentBlockTargets(publication.publicationId, WebClientLocation.Locator(locator), mode)

            targets.map { target ->
                val document = publication.spine[target.readerDocumentIndexInSpine]

                // The content block tree is fetched again for each target, even when several
                // targets share the same spine document.
                when (val tree = document.fetchContentBlockTree()) {
                    is TelnetroResult.Error -> throw TelnetroException("Unable to fetch content block targets", cause = tree.exception)
                    is TelnetroResult.Success ->
                        ContentBlockTargetImpl(
                            anchorPoint = target.anchorPoint,
                            charLength = target.charLength,
                            charOffset = target.charOffset,
                            readerDocumentIndexInSpine = target.readerDocumentIndexInSpine,
                            contentBlock =
                                tree.data?.getContentBlockById(target.contentBlockId)
                                    ?: throw TelnetroException("Unable to fetch content block targets. Unable to get content block by id."),
                        )
                }
            }
        }

    /**
     * The bridge returns raw references made of ids and indexes, which
     * resolveNavigationItemReferences turns into navigation objects; a failure in either step
     * becomes an Error.
     */
    override suspend fun fetchNavigationItemReferences(options: FetchNavigationItemReferencesOptions): TelnetroResult<FetchNavigationItemReferencesResult> =
        runCatching {
            val result =
                channel.fetchNavigationItemReferences(
                    publicationId = publication.publicationId,
                    location = locator,
                    options = options,
                )

            resolveNavigationItemReferences(result)
        }

    /**
     * The method runs in two passes when navigation is missing: it first loads the publication
     * navigation, then calls itself so that the null check reads the newly loaded value.
     */
    internal suspend fun resolveNavigationItemReferences(result: WebClientFetchNavigationItemReferencesResultData): FetchNavigationItemReferencesResult {
        val publicationNavigation = publication.publicationNavigation

        // Navigation not loaded yet: fetch it, then resolve again.
        if (publicationNavigation == null) {
            // A failed load throws, carrying the load's exception as its cause; a successful load
            // leads to the recursive call below.
            when (val fetchNavigationResult = publication.fetchPublicationNavigation()) {
                is TelnetroResult.Error -> throw TelnetroException("Unable to fetch publication navigation items", cause = fetchNavigationResult.exception)
                is TelnetroResult.Success -> return resolveNavigationItemReferences(result)
            }
        }

        // Every reference must name an id present in the publication navigation, and a collectionIndex
        // equal to some collection's index field (not its list position). Otherwise !! or first
        // throws, and from fetchNavigationItemReferences that throw happens inside runCatching.
        fun map(reference: WebClientReaderPublicationNavigationItemReferenceData) =
            ReaderPublicationNavigationItemReference(
                navigationItem = publicationNavigation.getNavigationItemById(reference.navigationItemId)!!,
                readerDocumentIndexInSpine = reference.readerDocumentIndexInSpine,
                navigationCollection = publicationNavigation.navigationCollections.first { it.index == reference.collectionIndex },
            )

        // The three lists are mapped independently and keep the bridge's order; an empty list from
        // the bridge gives an empty list here.
        return FetchNavigationItemReferencesResult(
            itemsAfter = result.itemsAfter.map { map(it) },
            itemsBefore = result.itemsBefore.map { map(it) },
            itemsInRange = result.itemsInRange.map { map(it) },
        )
    }

    /**
     * The bridge returns spine indexes, and each one is looked up in publication.spine; for
     * example [0, 2] gives the first and third spine documents, in that order.
     */
    override suspend fun fetchReaderDocuments(): TelnetroResult<List<ReaderDocument>> =
        when (val result = runCatching { channel.fetchLocationReaderDocuments(publication.publicationId, locator) }) {
            is TelnetroResult.Error -> result
            is TelnetroResult.Success -> TelnetroResult.Success(result.data.map { publication.spine[it] })
        }

    /**
     * This context holds only the main dispatcher, with no Job, so every coroutine started through
     * this scope runs on Dispatchers.Main.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * This checks for overlap with another locator; the argument is wrapped as
     * WebClientLocation.Locator, as in the other locator overloads.
     */
    override suspend fun intersects(location: SimpleLocatorData): TelnetroResult<Boolean> =
        runCatching {
            channel.locationIntersects(publication.publicationId, locator, WebClientLocation.Locator(location))
        }

    override suspend fun isAfter(location: SimpleLocatorData): TelnetroResult<Boolean> =
        runCatching {
            channel.locationIsAfter(publication.publicationId, locator, WebClientLocation.Locator(location))
        }

    override suspend fun isBefore(location: SimpleLocatorData): TelnetroResult<Boolean> =
        runCatching {
            channel.locationIsBefore(publication.publicationId, locator, WebClientLocation.Locator(location))
        }

    /**
     * Only NavigationItem is accepted, because its spine index and id are what the bridge needs;
     * any other implementation throws InvalidReaderPublicationNavigationItem, which runCatching
     * turns into an Error.
     */
    override suspend fun isBefore(item: ReaderPublicationNavigationItem): TelnetroResult<Boolean> =
        runCatching {
            val navigationItem = (item as? NavigationItem) ?: throw InvalidReaderPublicationNavigationItem()
            channel.locationIsBefore(publication.publicationId, locator, WebClientLocation.NavigationItem(navigationItem.spineIndex, navigationItem.id))
        }

    /**
     * The same NavigationItem check and spine-index-plus-id target as in isBefore, asking instead
     * whether this location comes after the item.
     */
    override suspend fun isAfter(item: ReaderPublicationNavigationItem): TelnetroResult<Boolean> =
        runCatching {
            val navigationItem = (item as? NavigationItem) ?: throw InvalidReaderPublicationNavigationItem()
            channel.locationIsAfter(publication.publicationId, locator, WebClientLocation.NavigationItem(navigationItem.spineIndex, navigationItem.id))
        }

    /**
     * This overlap test sends the item's spine index and id as the target, and a
     * non-NavigationItem argument yields an Error.
     */
    override suspend fun intersects(item: ReaderPublicationNavigationItem): TelnetroResult<Boolean> =
        runCatching {
            val navigationItem = (item as? NavigationItem) ?: throw InvalidReaderPublicationNavigationItem()
            channel.locationIntersects(publication.publicationId, locator, WebClientLocation.NavigationItem(navigationItem.spineIndex, navigationItem.id))
        }

    /**
     * Equality against a navigation item is decided by the bridge from the item's spine index and
     * id.
     */
    override suspend fun equalsLocator(item: ReaderPublicationNavigationItem): TelnetroResult<Boolean> =
        runCatching {
            val navigationItem = (item as? NavigationItem) ?: throw InvalidReaderPublicationNavigationItem()
            channel.locationEquals(publication.publicationId, locator, WebClientLocation.NavigationItem(navigationItem.spineIndex, navigationItem.id))
        }

    /**
     * The bridge decides containment against the item's spine index and id; a wrong item type
     * gives an Error before any bridge call is made.
     */
    override suspend fun contains(item: ReaderPublicationNavigationItem): TelnetroResult<Boolean> =
        runCatching {
            val navigationItem = (item as? NavigationItem) ?: throw InvalidReaderPublicationNavigationItem()
            channel.locationContains(publication.publicationId, locator, WebClientLocation.NavigationItem(navigationItem.spineIndex, navigationItem.id))
        }

    /**
     * This builds a range from this locator to a navigation item; the cast happens inside
     * runCatching, so a wrong type returns an Error rather than throwing.
     */
    override suspend fun createRangeTo(endLocation: ReaderPublicationNavigationItem): TelnetroResult<ContentLocation> {
        val result =
            runCatching {
                val navigationItem = (endLocation as? NavigationItem) ?: throw InvalidReaderPublicationNavigationItem()
                channel.locationCreateRange(
                    publicationId = publication.publicationId,
                    startLocation = locator,
                    endLocation = WebClientLocation.NavigationItem(navigationItem.spineIndex, navigationItem.id),
                )
            }
        return when (result) {
            is TelnetroResult.Error -> result
            is TelnetroResult.Success -> TelnetroResult.Success(WebContentLocation(result.data, channel, publication))
        }
    }

    /**
     * Each callback overload passes its suspend counterpart and both callbacks to
     * ResultLauncher.launch, with this location as the scope.
     */
    override fun collapseToEnd(
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { collapseToEnd() }, onSuccess, onError)
    }

    override fun collapseToStart(
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { collapseToStart() }, onSuccess, onError)
    }

    /**
     * The options are captured in the lambda, so the deferred call uses the same options that were
     * passed here.
     */
    override fun fetchNavigationItemReferences(
        options: FetchNavigationItemReferencesOptions,
        onSuccess: (FetchNavigationItemReferencesResult) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { fetchNavigationItemReferences(options) }, onSuccess, onError)
    }

    /**
     * This delegates to the suspend fetchReaderDocuments, so the callback receives spine documents
     * rather than indexes.
     */
    override fun fetchReaderDocuments(
        onSuccess: (List<ReaderDocument>) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { fetchReaderDocuments() }, onSuccess, onError)
    }

    /**
     * Overload resolution on SimpleLocatorData selects the locator form of isBefore inside the
     * lambda.
     */
    override fun isBefore(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { isBefore(otherLocation) }, onSuccess, onError)
    }

    override fun isAfter(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { isAfter(otherLocation) }, onSuccess, onError)
    }

    override fun intersects(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { intersects(otherLocation) }, onSuccess, onError)
    }

    override fun equalsLocator(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { equalsLocator(otherLocation) }, onSuccess, onError)
    }

    override fun contains(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { contains(otherLocation) }, onSuccess, onError)
    }

    /**
     * Because otherLocation is typed as ReaderPublicationNavigationItem, the lambda calls the
     * navigation-item isBefore, including its NavigationItem check.
     */
    override fun isBefore(
        otherLocation: ReaderPublicationNavigationItem,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { isBefore(otherLocation) }, onSuccess, onError)
    }

    /**
     * This delegates to the locator form of createRangeTo; the new location reaches onSuccess as a
     * ContentLocation.
     */
    override fun createRangeTo(
        endLocation: SimpleLocatorData,
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { createRangeTo(endLocation) }, onSuccess, onError)
    }

    override fun isAfter(
        otherLocation: ReaderPublicationNavigationItem,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { isAfter(otherLocation) }, onSuccess, onError)
    }

    override fun intersects(
        otherLocation: ReaderPublicationNavigationItem,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { intersects(otherLocation) }, onSuccess, onError)
    }

    override fun equalsLocator(
        otherLocation: ReaderPublicationNavigationItem,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { equalsLocator(otherLocation) }, onSuccess, onError)
    }

    override fun contains(
        otherLocation: ReaderPublicationNavigationItem,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { contains(otherLocation) }, onSuccess, onError)
    }

    /**
     * This delegates to the navigation-item form of createRangeTo, so a non-NavigationItem end is
     * reported through the error path.
     */
    override fun createRangeTo(
        endLocation: ReaderPublicationNavigationItem,
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        ResultLauncher.launch(this, { createRangeTo(endLocation) }, onSuccess, onError)
    }
}
