/*
 * Builds the notifications that drive the reading engine's document search, with agents, text
 * queries and iterators named by integer ids the caller passes in. AgentSetQuery links a query id
 * to an agent id, and ExecuteQuery pairs a query id with an iterator id and a list of documents.
 * Each serialize first lets the base class write its part, then writes its own fields into a JSON
 * object the caller has already opened. The ids are only copied into the JSON; nothing here checks
 * that an id was created before it is used or destroyed.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.readingsystem.base.TextSearchQueryOptions
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Notifications to the document search of the reading engine.
 */
sealed class SearchOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    class CreateAgent(val agentId: Int) : SearchOutgoingNotification("IReaderDocumentSearchCreateAgentNotification") {
        override fun serialize(generator: JsonGenerator) {
            // super.serialize must run first so that the base class's output comes before agentId
            // inside the same open object.
            super.serialize(generator)
            generator.writeFieldName("agentId")
            generator.writeNumber(agentId)
        }
    }

    class DestroyAgent(val agentId: Int) : SearchOutgoingNotification("IReaderDocumentSearchDestroyAgentNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("agentId")
            generator.writeNumber(agentId)
        }
    }

    class AgentSetQuery(val agentId: Int, val queryId: Int?) : SearchOutgoingNotification("IReaderDocumentSearchAgentSetQueryNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("agentId")
            generator.writeNumber(agentId)
            // A null queryId is written as an explicit "queryId": null rather than omitted, so the
            // key is always present. For example, AgentSetQuery(3, null) writes agentId 3 and
            // queryId null.
            if (queryId != null) {
                generator.writeFieldName("queryId")
                generator.writeNumber(queryId)
            } else {
                generator.writeNullField("queryId")
            }
        }
    }

    class CreateTextQuery(val queryId: Int, val queryString: String, val options: TextSearchQueryOptions) : SearchOutgoingNotification("IReaderDocumentSearchCreateTextQueryNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("queryId")
            generator.writeNumber(queryId)
            generator.writeFieldName("queryString")
            generator.writeString(queryString)
            generator.writeFieldName("options")
            // TextSearchQueryOptions.serialize is wrapped in braces here, so it must write only
            // fields. Dropping either the start or the end call leaves the generator in the wrong
            // context and the output malformed.
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
    }

    class DestroyQuery(val queryId: Int) : SearchOutgoingNotification("IReaderDocumentSearchDestroyQueryNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("queryId")
            generator.writeNumber(queryId)
        }
    }

    class ExecuteQuery(val queryId: Int, val iteratorId: Int, val readerDocuments: List<ReaderPublicationDocumentIndexes>) : SearchOutgoingNotification("IReaderDocumentSearchExecuteQueryNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("queryId")
            generator.writeNumber(queryId)
            generator.writeFieldName("iteratorId")
            generator.writeNumber(iteratorId)
            generator.writeFieldName("readerDocuments")
            // Each document is written as its own object inside the array, so an empty list writes
            // "readerDocuments": [].
            generator.writeStartArray()
            for (item in readerDocuments) {
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
    }

    class DestroyIterator(val iteratorId: Int) : SearchOutgoingNotification("IReaderDocumentSearchDestroyIteratorNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("iteratorId")
            generator.writeNumber(iteratorId)
        }
    }
}
