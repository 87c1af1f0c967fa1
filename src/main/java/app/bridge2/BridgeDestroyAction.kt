/*
 * Marks the bridge destroyed, drops queued envelopes, fails every pending request with
 * BridgeDestroyedException, detaches both callbacks and destroys the channels.
 */
package app.bridge2

import com.telnetro.readingsystem.exception.BridgeDestroyedException

class BridgeDestroyAction(val bridge: BridgeConnection) : () -> Unit {
    override fun invoke() {
        bridge.isDestroyed = true

        bridge.onDestroyed = null
        bridge.pendingEnvelopes.clear()
        bridge.pendingRequests.values.forEach { it.completeExceptionally(BridgeDestroyedException()) }
        bridge.pendingRequests.clear()
        bridge.envelopeListener = null

        bridge.channels.destroy()
    }
}
