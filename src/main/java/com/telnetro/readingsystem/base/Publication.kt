package com.telnetro.readingsystem.base

import com.telnetro.core.publication.base.ContentDocumentData
import com.telnetro.core.publication.base.ContentDocumentFlowMode
import com.telnetro.core.publication.base.ContentDocumentLayout
import com.telnetro.core.publication.base.PageProgressionDirection
import com.telnetro.core.publication.base.PublicationOrientation
import com.telnetro.core.publication.base.SyntheticSpreadBehavior

/**
 * A loaded publication as its source file describes it.
 *
 * @property hashSignature A signature that identifies the publication file.
 */
interface Publication {
    val defaultLayout: ContentDocumentLayout

    val metadata: PublicationMetadata

    val hashSignature: String

    val pageProgressionDirection: PageProgressionDirection

    val preferredFlowMode: ContentDocumentFlowMode

    val preferredOrientation: PublicationOrientation

    val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior

    val spine: List<ContentDocumentData>
}
