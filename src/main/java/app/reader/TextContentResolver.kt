/*
 * Fetches text around one location of a publication through the reader bridge. It can return the
 * text at that location, or up to a given number of characters after or before it. The three
 * fetches keep no state beyond the constructor values and can be called in any order.
 */
package app.reader

import app.channel.ReaderPublicationBridge
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ContentLocationContentResolver
import com.telnetro.readingsystem.exception.toTelnetroException

/**
 * Every fetch uses the publication id and locator fixed at construction; failures come back as
 * TelnetroResult.Error instead of being thrown.
 */
internal class TextContentResolver(
    private val publicationId: Int,
    private val locator: SimpleLocatorData,
    private val channel: ReaderPublicationBridge,
) : ContentLocationContentResolver {

    override suspend fun fetchTextContent(): TelnetroResult<String> = try {
        // The bridge's string is returned as it is, with no trimming or length check.
        TelnetroResult.Success(
            channel.fetchLocationTextContent(
                publicationId = publicationId,
                location = locator,
            ),
        )
    } catch (e: Throwable) {
        // Any Throwable, not only I/O failures, is turned into a TelnetroException here.
        TelnetroResult.Error(e.toTelnetroException())
    }

    /**
     * numChars goes to the bridge unchanged as maxLength. Zero or negative values are not checked
     * here.
     */
    override suspend fun fetchTextContentAfter(numChars: Int): TelnetroResult<String> = try {
        TelnetroResult.Success(
            channel.fetchLocationTextContentAfter(
                publicationId = publicationId,
                location = locator,
                maxLength = numChars,
            ),
        )
    } catch (e: Throwable) {
        TelnetroResult.Error(e.toTelnetroException())
    }

    /**
     * Works like fetchTextContentAfter but asks the bridge for text before the locator instead of
     * after it.
     */
    override suspend fun fetchTextContentBefore(numChars: Int): TelnetroResult<String> = try {
        TelnetroResult.Success(
            channel.fetchLocationTextContentBefore(
                publicationId = publicationId,
                location = locator,
                maxLength = numChars,
            ),
        )
    } catch (e: Throwable) {
        TelnetroResult.Error(e.toTelnetroException())
    }
}
