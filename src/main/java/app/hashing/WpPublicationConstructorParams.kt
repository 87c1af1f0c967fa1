package app.hashing

import android.net.Uri
import app.manifest.WpPublicationEntryPage
import com.telnetro.core.io.ResourceProvider

/**
 * Constructor parameters for a Miledex publication.
 */
data class WpPublicationConstructorParams(

        /**
         * Resource provider that will be used to access resources from the publication.
         */
        val backingResourceProvider: ResourceProvider,

        val createdFromManifestUrl: Boolean,

        val entryPage: WpPublicationEntryPage?,

        /**
         * Hash signature of the publication.
         */
        val hashSignature: String,

        /**
         * Resource provider that will resolve relative urls in the manifest.
         */
        val manifestResourceProvider: ResourceProvider,

        /**
         * The uri that was used to access the manifest.
         */
        val manifestUrl: Uri,

        /**
         * The manifest text of the publication.
         */
        val manifestText: String,
)
