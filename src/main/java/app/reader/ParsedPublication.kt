/*
 * Adapts a PublicationData into the Publication interface by reading every property once, at
 * construction. Each nullable source value is asserted with !!, so a missing layout, hash,
 * direction, flow mode, orientation, spread behavior or spine throws NullPointerException as the
 * object is built rather than on later access. Metadata is picked by the data's variant.
 */
package app.reader

import app.publication.PublicationData
import com.telnetro.core.publication.base.ContentDocumentData
import com.telnetro.core.publication.base.ContentDocumentFlowMode
import com.telnetro.core.publication.base.ContentDocumentLayout
import com.telnetro.core.publication.base.PageProgressionDirection
import com.telnetro.core.publication.base.PublicationOrientation
import com.telnetro.core.publication.base.SyntheticSpreadBehavior
import com.telnetro.readingsystem.base.Publication
import com.telnetro.readingsystem.base.PublicationMetadata

class ParsedPublication(publicationData: PublicationData) : Publication {
    override val defaultLayout: ContentDocumentLayout = publicationData.defaultLayout!!
    /**
     * EPUB and PDF data get their metadata wrapped in an adapter, while placeholder data is cast
     * and used as its own metadata, which throws ClassCastException if that instance does not
     * implement PublicationMetadata.
     */
    override val metadata: PublicationMetadata = when (publicationData) {
        is PublicationData.EpubData -> EpubPublicationMetadataImpl(publicationData.metadata)
        is PublicationData.PdfData -> PdfMetadataAdapter(publicationData.metadata)
        is PublicationData.PlaceholderData -> publicationData as PublicationMetadata
    }
    override val hashSignature: String = publicationData.hashSignature!!

    override val pageProgressionDirection: PageProgressionDirection = publicationData.pageProgressionDirection!!
    override val preferredFlowMode: ContentDocumentFlowMode = publicationData.preferredFlowMode!!
    override val preferredOrientation: PublicationOrientation = publicationData.preferredOrientation!!
    override val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior = publicationData.preferredSyntheticSpreadBehavior!!

    override val spine: List<ContentDocumentData> = publicationData.spine!!
}
