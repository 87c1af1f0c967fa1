/*
 * Writes and reads a license engine event as JSON fields, keeping both directions in step.
 * serialize emits the base fields through super, then publicationToken, reason and userToken;
 * parse reads the same names back from an ObjectNode. Only reason is nullable, and it is written
 * as an explicit JSON null rather than left out.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * [EngineEventData] sent from [LicenseEngine].
 *
 * The object type of this engine event object is [EngineEventDataObjectType.LICENSE_ENGINE_EVENT].
 *
 * @property publicationToken The publication token identifying the publication.
 * @property reason The reason for the license change.
 * @property userToken The user token identifying the user.
 */
class LicenseEngineEventData(
	objectType: EngineEventDataObjectType = EngineEventDataObjectType.LICENSE_ENGINE_EVENT,
	type: EngineEventDataType,
	publicationToken: String,
	reason: String?,
	userToken: String
): EngineEventData(objectType, type) {
	val publicationToken: String
	val reason: String?
	val userToken: String

	init {
		this.publicationToken = publicationToken
		this.reason = reason
		this.userToken = userToken
	}

	override fun serialize(generator: JsonGenerator) {
		// Base fields go first, so the output begins with whatever EngineEventData writes.
		super.serialize(generator)

		generator.writeFieldName("publicationToken")
		generator.writeString(this.publicationToken)

		if (this.reason != null) {
			generator.writeFieldName("reason")
			generator.writeString(this.reason)
		} else {
			// The key is written even when reason is null, because parse throws IOException if the
			// "reason" key is absent.
			generator.writeNullField("reason")
		}

		generator.writeFieldName("userToken")
		generator.writeString(this.userToken)
	}

	companion object {
		fun parse(node: ObjectNode): LicenseEngineEventData {
			// Only objectType is optional: a missing key falls back to LICENSE_ENGINE_EVENT, while
			// any other missing key throws.
			val objectType = node.get("objectType")
				?.let { EngineEventDataObjectType.parse(it) }
				?: EngineEventDataObjectType.LICENSE_ENGINE_EVENT

			val type = (node.get("type")
				?: throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'type'"))
				.let { EngineEventDataType.parse(it) }

			val publicationToken = (node.get("publicationToken")
				?: throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'publicationToken'"))
				.asText()

			// The isNull check is needed because Jackson's asText on a null node returns the text
			// "null". With it, a null reason written as {"reason": null} parses back to Kotlin
			// null instead.
			val reason = (node.get("reason")
				?: throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'reason'"))
				.let { if (it.isNull) null else it.asText() }

			val userToken = (node.get("userToken")
				?: throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'userToken'"))
				.asText()

			return LicenseEngineEventData(
				objectType = objectType,
				type = type,
				publicationToken = publicationToken,
				reason = reason,
				userToken = userToken,
			)
		}

	}
}
