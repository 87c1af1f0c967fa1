/*
 * Builds outgoing notifications to the reading engine: configuration, creating and destroying a
 * sync media player, and unloading a publication by id. Each subclass passes its type string to
 * the base class and adds its fields after the base output, inside an object the caller has
 * already opened. Nested option types write only fields, so each one is wrapped in its own object
 * here.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Notifications to the reading engine itself.
 */
sealed class ReadingSystemEngineOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    class Configuration(val debugSslConfiguration: Boolean, val debugWebServer: String?, val licenseOptions: ReadingSystemEngineLicenseOptions, val blockCorsDownloads: Boolean, val webClientOptions: WebClientOptions) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineConfigurationNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("debugSslConfiguration")
            generator.writeBoolean(debugSslConfiguration)
            // A null debugWebServer still writes the key, as "debugWebServer":null, so the
            // configuration always carries all five fields.
            if (debugWebServer != null) {
                generator.writeFieldName("debugWebServer")
                generator.writeString(debugWebServer)
            } else {
                generator.writeNullField("debugWebServer")
            }
            generator.writeFieldName("licenseOptions")
            generator.writeStartObject()
            // licenseOptions and webClientOptions are written as nested objects, in that order,
            // with blockCorsDownloads between them.
            licenseOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("blockCorsDownloads")
            generator.writeBoolean(blockCorsDownloads)
            generator.writeFieldName("webClientOptions")
            generator.writeStartObject()
            webClientOptions.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * initOptions is written first, then the two ids as separate integers. DestroySyncMediaPlayer
     * below carries only syncMediaPlayerId, not the timeline id.
     */
    class CreateSyncMediaPlayer(val initOptions: SyncMediaPlayerInitOptions, val syncMediaPlayerId: Int, val syncMediaTimelineId: Int) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineCreateSyncMediaPlayerNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("initOptions")
            generator.writeStartObject()
            initOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("syncMediaPlayerId")
            generator.writeNumber(syncMediaPlayerId)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
        }
    }

    class DestroySyncMediaPlayer(val syncMediaPlayerId: Int) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineDestroySyncMediaPlayerNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaPlayerId")
            generator.writeNumber(syncMediaPlayerId)
        }
    }

    /**
     * Sends nothing but the publication id.
     */
    class UnloadPublication(val publicationId: Int) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineUnloadPublicationNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
        }
    }
}
