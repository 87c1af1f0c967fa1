package com.telnetro.readingsystem.formatadapter.wpaudiobook

import android.net.Uri
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.publication.wp.WpManifestData
import com.telnetro.core.publication.wp.WpManifestValidationError

/**
 * Parsed form of the web publications manifest.
 */
interface WpManifest {

    /**
     * The data, provider and URL may each be null, but validationErrors is never null and may be
     * empty.
     */
    val processedManifestData: WpManifestData?

    val manifestResourceProvider: ResourceProvider?


    /**
     * The URL to the manifest in the manifests resource provider
     */
    val manifestUrl: Uri?


    /**
     * Errors that occurred during manifest validation
     */
    val validationErrors: List<WpManifestValidationError>
}
