package com.telnetro.readingsystem.base

import com.telnetro.core.publication.base.PublicationMetadataItem

/**
 * Provides access to information about the publication.
 *
 */
interface PublicationMetadata {
  /**
   * All metadata items for the publication
   */
  val all: List<PublicationMetadataItem>
  /**
   * The identifier items for the publication
   */
  val identifiers: List<PublicationMetadataItem>
  /**
   * The language metadata items for the publication
   */
  val languages: List<PublicationMetadataItem>
  /**
   * The title items for the publication
   */
  val titles: List<PublicationMetadataItem>
}
