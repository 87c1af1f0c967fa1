/*
 * Adapts a MileDexMetadata to WpPublicationMetadata, passing `all` through and filling
 * identifiers, languages and titles from PublicationItemSelector's primary, secondary and tertiary
 * selections.
 */
package app.hashing

import app.reader.PublicationItemSelector
import app.miledex.MileDexMetadata
import com.telnetro.readingsystem.formatadapter.wpaudiobook.WpPublicationMetadata

internal class WpPublicationMetadataImpl(
    wpPublicationMetadataData: MileDexMetadata,
) : WpPublicationMetadata {
    override val all = wpPublicationMetadataData.all
    override val identifiers = PublicationItemSelector.selectPrimaryItems(wpPublicationMetadataData)
    override val languages = PublicationItemSelector.selectSecondaryItems(wpPublicationMetadataData)
    override val titles = PublicationItemSelector.selectTertiaryItems(wpPublicationMetadataData)
}
