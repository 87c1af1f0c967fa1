package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult

/**
 *
 * Provides support for fetching plain text from a [ContentLocation].
 *
 */
interface ContentLocationContentResolver {
    /**
     * Fetches the plain text content.
     *
     * @return The plain text content, or an error
     */
    public suspend fun fetchTextContent(): TelnetroResult<String>

    /**
     * Fetches plain text content before this content location.
     *
     * @param textLength The length of the text to fetch.
     *
     * @return The plain text content, or an error
     */
    public suspend fun fetchTextContentBefore(textLength: Int): TelnetroResult<String>

    /**
     * Fetches plain text content after this content location.
     *
     * @param textLength The length of the text to fetch.
     *
     * @return The plain text content, or an error.
     */
    public suspend fun fetchTextContentAfter(textLength: Int): TelnetroResult<String>

}
