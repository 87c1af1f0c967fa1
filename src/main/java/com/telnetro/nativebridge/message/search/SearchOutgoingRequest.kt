/*
 * Builds the requests that pull results from a search iterator identified by iteratorId, each
 * answered by the SearchIncomingResponse subclass of the same name. IteratorTake also sends a
 * count, while the other two send only the id. Each serialize writes its fields after the base
 * class's output, inside an object the caller has opened.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Requests for the results of a search iterator; each is answered by the SearchIncomingResponse of the same name.
 */
sealed class SearchOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    class IteratorNext(val iteratorId: Int) : SearchOutgoingRequest("IReaderDocumentSearchIteratorNextRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("iteratorId")
            generator.writeNumber(iteratorId)
        }
    }

    class IteratorTake(val iteratorId: Int, val count: Int) : SearchOutgoingRequest("IReaderDocumentSearchIteratorTakeRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("iteratorId")
            generator.writeNumber(iteratorId)
            // count is sent exactly as given, and a zero or negative value is not rejected here.
            generator.writeFieldName("count")
            generator.writeNumber(count)
        }
    }

    class IteratorTakeRemaining(val iteratorId: Int) : SearchOutgoingRequest("IReaderDocumentSearchIteratorTakeRemainingRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("iteratorId")
            generator.writeNumber(iteratorId)
        }
    }
}
