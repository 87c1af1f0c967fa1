/*
 * Acts only on the first call while the bridge is not yet ready. It sets isBridgeReady before
 * flushing, so dispatchEnvelope forwards each queued envelope to the listener, in order, instead
 * of queueing it again.
 */
package app.bridge2

class FlushQueueAction(val bridge: BridgeConnection) : () -> Unit {
    override fun invoke() {
        if (!bridge.isBridgeReady) {
            bridge.isBridgeReady = true
            bridge.onDestroyed?.invoke()

            // Flush the message queue
            bridge.pendingEnvelopes.forEach { envelope ->
                bridge.dispatchEnvelope(envelope)
            }

            bridge.pendingEnvelopes.clear()
        }
    }
}
