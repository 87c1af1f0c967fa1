/*
 * Keeps in-memory lookup tables for the reader. Data sources and resource providers are keyed by
 * their typed ids; publications, their session options and sync media players are keyed by integer
 * ids. Nothing here increments nextId or removes entries.
 */
package app.reader

import app.reader.ResourceIdentifier.DataSourceId
import app.reader.ResourceIdentifier.ResourceProviderId
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.base.ReadingSessionOptions
import java.util.concurrent.ConcurrentHashMap
import reader.EpubReaderPublicationBase

/**
 * Holds the data sources, resource providers, publications with their reading session options
 * and the sync media players, keyed by their ids.
 */
class PublicationRegistry {

  var nextId: Int = 0
  val dataSources: ConcurrentHashMap<DataSourceId, RandomAccessDataSource> = ConcurrentHashMap()
  val resourceProviders: ConcurrentHashMap<ResourceProviderId, ResourceProvider> = ConcurrentHashMap()
  val publications: ConcurrentHashMap<Int, EpubReaderPublicationBase> = ConcurrentHashMap()
  val sessionOptions: ConcurrentHashMap<Int, ReadingSessionOptions> = ConcurrentHashMap()
  val syncMediaPlayers: ConcurrentHashMap<Int, SyncMediaPlayerImpl> = ConcurrentHashMap()

  /**
   * Both maps are keyed by publication.publicationId, so adding the same id again replaces both
   * entries. The two puts are separate, so a concurrent reader can briefly see the publication
   * without its options.
   */
  fun addPublication(publication: EpubReaderPublicationBase, sessionOptions: ReadingSessionOptions) {
    publications[publication.publicationId] = publication
    this.sessionOptions[publication.publicationId] = sessionOptions
  }
}
