/*
 * Gives TTS synthesizers integer ids on the TTS channel and destroys them all on reset.
 */
package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.readingsystem.base.TtsSynthesizer

class TtsSynthesizerRegistry : NativeBridgeChannel() {
    override val channelId = NativeBridgeChannelId.TTS

    private var nextId = 0

    val synthesizers: MutableMap<Int, TtsSynthesizer> = mutableMapOf()

    fun addSynthesizer(synthesizer: TtsSynthesizer): Int {
        // Uses equals over a linear scan, so re-adding an equal synthesizer throws
        // IllegalArgumentException.
        require(!synthesizers.containsValue(synthesizer)) { "Synthesizer already added!" }

        // Ids start at 0 and are never reused, even after onReset.
        val synthesizerId = nextId++
        synthesizers[synthesizerId] = synthesizer
        return synthesizerId
    }

    override fun onReset() {
        for (synthesizer in synthesizers.values) {
            synthesizer.destroy()
        }
        synthesizers.clear()
    }
}
