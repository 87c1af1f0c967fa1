/*
 * Names what caused a sync-media sync event, writes it to JSON as its value string, and reads it
 * back by exact, case-sensitive lookup in a map built once on the first parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class SyncMediaSyncEventTrigger(public val value: String)
{
    READER_VIEW_SCROLL(value = "READER_VIEW_SCROLL"),
    READER_VIEW_NAVIGATION(value = "READER_VIEW_NAVIGATION"),
    SYNC_MEDIA_SEEK(value = "SYNC_MEDIA_SEEK"),
    SYNC_MEDIA_PLAYBACK(value = "SYNC_MEDIA_PLAYBACK"),
    ;
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
    public companion object
    {
        public fun parse(node: JsonNode): SyncMediaSyncEventTrigger
        {
            // Example: "SYNC_MEDIA_SEEK" maps to SYNC_MEDIA_SEEK, while "sync_media_seek" finds no
            // match and throws IOException quoting the node as JSON.
            val enumNode = valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaSyncEventTrigger: '$node'")
            return enumNode
        }
        private val valueMapper: Map<String, SyncMediaSyncEventTrigger> by lazy {
            HashMap<String, SyncMediaSyncEventTrigger>().apply {
                values().associateByTo(
                    destination = this,
                    keySelector = {
                        it.value
                    }
                )
            }
        }
    }
}
