/*
 * Carries the tokens that identify the publication and the user of a reading session, converting
 * them to and from Jackson JSON. parse requires userToken, and serialize writes fields into an
 * object the caller has opened.
 */
package com.telnetro.readingsystem.base

import java.io.IOException

data class ReadingSessionOptions(
    /**
     * The token for the publication that shall be loaded.
     */
    val publicationToken: String? = null,

    /**
     * A stable identifier for the user associated with this reading session.
     */
    val userToken: String,
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: com.fasterxml.jackson.databind.node.ObjectNode): ReadingSessionOptions {
            // A missing key gives null. A key that is present is turned into text with asText,
            // with no type check.
            val publicationToken: String? = run { val subnode = node["publicationToken"]; subnode?.let { subnode.asText() } }
            // A missing userToken is the only case where this parse throws.
            val userToken: String = run { val subnode = node["userToken"]; if (subnode == null) { throw java.io.IOException("JsonParser: Property missing when parsing ReadingSessionOptions: 'userToken'") } else { subnode.asText() } }
            return ReadingSessionOptions(publicationToken, userToken)
        }
    }
    @Throws(IOException::class)
    fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
        // A null token is left out entirely rather than written as JSON null, and parse turns the
        // absent key back into null.
        if(publicationToken != null) { generator.writeFieldName("publicationToken"); generator.writeString(publicationToken) }
        generator.writeFieldName("userToken"); generator.writeString(userToken)
    }
}
