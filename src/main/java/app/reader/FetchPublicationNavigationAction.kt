/*
 * Returns a publication's navigation, reusing the one stored on the publication when present,
 * otherwise fetching navigation data over the publication channel and converting it with
 * PublicationNavigation.fromData. The result is stored on the publication for later calls.
 */
package app.reader

import app.navigation.PublicationNavigation
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.toTelnetroException
import reader.EpubReaderPublicationBase

class FetchPublicationNavigationAction(private val readerPublicationImpl: EpubReaderPublicationBase) {
    suspend operator fun invoke(): TelnetroResult<PublicationNavigation> {
        try {
            // A stored navigation ends the call at once, so the channel is contacted only while
            // none has been set.
            readerPublicationImpl.publicationNavigation?.let {
                return TelnetroResult.Success(it)
            }

            val navigationData = readerPublicationImpl.publicationChannel.fetchNavigation(readerPublicationImpl.publicationId)

            val navigation = PublicationNavigation.fromData(navigationData, readerPublicationImpl.publicationId)

            // Keep a navigation that was stored while fetching, if any
            readerPublicationImpl.publicationNavigation = readerPublicationImpl.publicationNavigation
                ?: navigation

            return TelnetroResult.Success(readerPublicationImpl.publicationNavigation!!)
        } catch (error: Throwable) {
            // Any throwable from the fetch or conversion becomes an Error result, and nothing is
            // stored.
            return TelnetroResult.Error(error.toTelnetroException())
        }
    }
}
