/*
 * Builds license state from a Jackson tree that uses short keys. An "off" object yields
 * offline-license data with a nested "resp" check result, and a "blo" object yields block data.
 * Each part stays null when its key is missing or does not hold an object.
 */
package app.license2

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class LicenseData(
    val validOfflineLicenseData: ValidOfflineLicenseData?,
    val blockedLicenseData: BlockedLicenseData?
) {
    public object LicenseDataParser {

        @JvmStatic
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): LicenseData {
            // The as? cast gives null when "off" is missing or holds a non-object such as a
            // string, so the section is skipped instead of failing.
            val validOfflineLicenseDataNode: ObjectNode? = node.get("off") as? ObjectNode
            val validOfflineLicenseData = validOfflineLicenseDataNode?.let { offlineNode ->
                val apiKey = offlineNode.get("k").asText()
                val licenseCheckResponse =
                    (offlineNode.get("resp") as ObjectNode).let { responseNode ->
                        val includeValidationData = responseNode.get("inc").asBoolean()
                        val licenseId = responseNode.get("lic").asText()
                        // The as-readers return defaults such as 0 or false for values of the
                        // wrong type instead of throwing.
                        val minReadDuration = responseNode.get("min").asInt()
                        val maxOfflineDays = responseNode.get("max").asInt()
                        // The status comes from the key lookup, and unknown text such as "zzz"
                        // throws IOException that quotes the raw node.
                        val type =
                            responseNode.get("typ").let { typeNode ->
                                LicenseStatus.responseTypeMap.value.get(typeNode.asText())
                                    ?: throw IOException("JsonParser: Unexpected enum value for LicenseServerResponseType: '" + typeNode + "'")
                            }
                        LicenseCheckResponse(
                            includeValidationData,
                            licenseId,
                            minReadDuration,
                            maxOfflineDays,
                            type
                        )
                    }
                val validUntil = offlineNode.get("unt").asLong()
                ValidOfflineLicenseData(apiKey, licenseCheckResponse, validUntil)
            }
            // Block data is read on its own, so a node can carry both sections, one, or neither.
            val blockedLicenseDataNode: ObjectNode? = node.get("blo") as? ObjectNode
            val blockedLicenseData: BlockedLicenseData? = blockedLicenseDataNode?.let { blockedNode ->
                val blockedUntil = blockedNode.get("unt").asLong()
                val isExpired = blockedNode.get("exp").asBoolean()
                BlockedLicenseData(blockedUntil, isExpired)
            }
            return LicenseData(validOfflineLicenseData, blockedLicenseData)
        }
    }
}
