package com.telnetro.readingsystem.formatadapter.wpaudiobook

/**
 * How to find the publication: an LPF package, or a URL to its entry page or manifest.
 */
sealed class WpAudioPublicationEntryPoint {
    /**
     * The publication is packaged as an LPF file.
     */
    object Lpf : WpAudioPublicationEntryPoint()

    /**
    * The primary entry page of the publication, given by its URL.
    */
    class PrimaryEntryPage(
        public val url: String,
    ) : WpAudioPublicationEntryPoint()

    /**
     * The publication manifest, given by its URL.
     */
    class PublicationManifest(
        public val url: String,
    ) : WpAudioPublicationEntryPoint()
}
