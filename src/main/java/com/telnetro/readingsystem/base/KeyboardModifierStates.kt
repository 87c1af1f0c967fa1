package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An object representing the current state of keyboard "Modifier keys" used by `ReadingSystem` for holding information about [KeyboardEventData].
 *
 * @property alt A boolean indicating whether the ALT modifier was active at the time or not.
 * @property altGraph A boolean indicating whether the ALT-GR/ALT-GRAPH modifier was active at the time or not.
 * @property capsLock A boolean indicating whether the CAPS-LOCK modifier was active at the time or not.
 * @property control A boolean indicating whether the CONTROL modifier was active at the time or not.
 * @property meta A boolean indicating whether the META (apple command) modifier was active at the time or not.
 * @property numLock A boolean indicating whether the NUM-LOCK modifier was active at the time or not.
 * @property os A boolean indicating whether the OS (WIN on Windows / SUPER or HYPER on Linux) modifier was active at the time or not.
 * @property scrollLock A boolean indicating whether the SCROLL-LOCK modifier was active at the time or not.
 * @property shift A boolean indicating whether the SHIFT modifier was active at the time or not.
 */
data class KeyboardModifierStates(
    val alt: Boolean,
    val altGraph: Boolean,
    val capsLock: Boolean,
    val control: Boolean,
    val meta: Boolean,
    val numLock: Boolean,
    val os: Boolean,
    val scrollLock: Boolean,
    val shift: Boolean) {


	/**
	 * Writes only the nine name/value pairs, with no start or end object, so the caller must
	 * already have opened a JSON object and must close it afterwards. The field names must stay
	 * identical to the keys that parse reads back.
	 */
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("alt")
		generator.writeBoolean(this.alt)

		generator.writeFieldName("altGraph")
		generator.writeBoolean(this.altGraph)

		generator.writeFieldName("capsLock")
		generator.writeBoolean(this.capsLock)

		generator.writeFieldName("control")
		generator.writeBoolean(this.control)

		generator.writeFieldName("meta")
		generator.writeBoolean(this.meta)

		generator.writeFieldName("numLock")
		generator.writeBoolean(this.numLock)

		generator.writeFieldName("os")
		generator.writeBoolean(this.os)

		generator.writeFieldName("scrollLock")
		generator.writeBoolean(this.scrollLock)

		generator.writeFieldName("shift")
		generator.writeBoolean(this.shift)
	}

	companion object {
		/**
		 * All nine keys are required, and a missing key throws IOException. An explicit JSON null
		 * is still a present node, so it does not throw; asBoolean turns it into false.
		 */
		fun parse(node: ObjectNode): KeyboardModifierStates {
			// asBoolean does not reject non-boolean values. For example, the text "true" gives
			// true, a non-zero number gives true, and anything else falls back to false.
			val alt = (node.get("alt")
				?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'alt'"))
				.asBoolean()

			val altGraph = (node.get("altGraph")
				?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'altGraph'"))
				.asBoolean()

			val capsLock = (node.get("capsLock")
				?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'capsLock'"))
				.asBoolean()

			val control = (node.get("control")
				?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'control'"))
				.asBoolean()

			val meta = (node.get("meta")
				?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'meta'"))
				.asBoolean()

			val numLock = (node.get("numLock")
				?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'numLock'"))
				.asBoolean()

			val os = (node.get("os")
				?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'os'"))
				.asBoolean()

			val scrollLock = (node.get("scrollLock")
				?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'scrollLock'"))
				.asBoolean()

			val shift = (node.get("shift")
				?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'shift'"))
				.asBoolean()

			return KeyboardModifierStates(
				alt = alt,
				altGraph = altGraph,
				capsLock = capsLock,
				control = control,
				meta = meta,
				numLock = numLock,
				os = os,
				scrollLock = scrollLock,
				shift = shift,
			)
		}

	}
}
