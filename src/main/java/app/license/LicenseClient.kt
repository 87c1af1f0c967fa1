/*
 * Sends license-check and usage-session requests to a remote endpoint and turns the replies into
 * LicenseCheckResponse. Each public call switches to Dispatchers.IO and draws a fresh 16-byte
 * nonce. It serializes its request to JSON and passes the JSON and nonce to the injected
 * LicenseCache's wrap, then posts the result through RemotePoster. The reply goes to unwrap with
 * that same nonce before parsing, so the nonce lives only inside the calling method. Errors inside
 * these steps come back as Result.failure rather than being thrown.
 */
package app.license

import app.bridge.NativeBridgeSerializer
import app.license2.LicenseCheckRequest
import app.license2.LicenseCheckResponse
import app.license2.LicenseStatus
import app.license2.OnlineClientSessionRequest
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import java.io.StringWriter
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * When endpointOverride is non-null it replaces the StringTable URL for both calls and changes the
 * third argument sent to postData.
 */
class LicenseClient(
    private val endpointOverride: String?,
    private val restApiCaller: RemotePoster,
    private val obfuscator: LicenseCache,
) {
    /**
     * Writes six string fields in a fixed order and returns the wrapped text, not the raw JSON.
     */
    private fun buildRequestJson(d: LicenseCheckRequest, nonce: ByteArray): String {
        val json = NativeBridgeSerializer.jsonFactory
        val sw = StringWriter()
        val gen = json.createGenerator(sw)
        gen.writeStartObject()

        gen.writeFieldName("clientOs")
        gen.writeString(d.clientOs)

        gen.writeFieldName("clientVersion")
        gen.writeString(d.clientVersion)

        gen.writeFieldName("licenseApiKey")
        gen.writeString(d.licenseApiKey)

        gen.writeFieldName("licenseApiSecret")
        gen.writeString(d.licenseApiSecret)

        gen.writeFieldName("responseType")
        gen.writeString(d.responseType)

        gen.writeFieldName("responseVar")
        gen.writeString(d.responseVar)

        // writeEndObject is never called; the object is completed by close(), which ends open
        // contexts when the generator's AUTO_CLOSE_JSON_CONTENT feature is on (the Jackson
        // default).
        gen.close()
        val contractValue = sw.toString()
        return obfuscator.wrap(contractValue, nonce)
    }

    /**
     * Writes the same six fields as buildRequestJson, then the session fields. When absent,
     * publicationSignature and deviceId are left out entirely rather than written as JSON null.
     */
    private fun buildReportJson(h: OnlineClientSessionRequest, nonce: ByteArray): String {
        val json = NativeBridgeSerializer.jsonFactory
        val sw = StringWriter()
        val gen = json.createGenerator(sw)
        gen.writeStartObject()

        gen.writeFieldName("clientOs")
        gen.writeString(h.clientOs)

        gen.writeFieldName("clientVersion")
        gen.writeString(h.clientVersion)

        gen.writeFieldName("licenseApiKey")
        gen.writeString(h.licenseApiKey)

        gen.writeFieldName("licenseApiSecret")
        gen.writeString(h.licenseApiSecret)

        gen.writeFieldName("responseType")
        gen.writeString(h.responseType)

        gen.writeFieldName("responseVar")
        gen.writeString(h.responseVar)

        gen.writeFieldName("elapsedTimeS")
        gen.writeNumber(h.elapsedTimeS)

        gen.writeFieldName("publicationId")
        gen.writeString(h.publicationId)

        gen.writeFieldName("readerId")
        gen.writeString(h.readerId)

        if (h.publicationSignature != null) {
            gen.writeFieldName("publicationSignature")
            gen.writeString(h.publicationSignature)
        }

        if (h.deviceId != null) {
            gen.writeFieldName("deviceId")
            gen.writeString(h.deviceId)
        }

        gen.close()
        val contractValue = sw.toString()
        return obfuscator.wrap(contractValue, nonce)
    }

    /**
     * Returns null when unwrap gives null, when parsing throws, or when a required field is
     * missing. node[...] yields null for an absent key, so the asBoolean/asText/asInt call on it
     * throws and the catch returns null.
     */
    private fun parseResponse(responseData: String, nonce: ByteArray): LicenseCheckResponse? {
        obfuscator.unwrap(responseData, nonce)?.let {
            val json = NativeBridgeSerializer.jsonFactory
            val jsonParser = json.createParser(it)
            val jsonCodec = NativeBridgeSerializer.objectMapper
            jsonParser.codec = jsonCodec

            try {
                val node: ObjectNode = jsonParser.readValueAsTree()

                val includeValidationData = node["includeValidationData"].asBoolean()
                val licenseId = node["licenseId"].asText()
                // minReadDurationS is the only optional field: a reply without it still parses,
                // with the value 0.
                val minReadDurationS = node["minReadDurationS"]?.asInt() ?: 0
                val maxOfflineDays = node["maxOfflineDays"].asInt()

                // The text must be a key of LicenseStatus.byValue; any other value throws
                // IOException, which the catch below turns into null.
                val type = node["type"].let {
                    LicenseStatus.byValue[it.asText()]
                        ?: throw IOException("JsonParser: Unexpected enum value for LicenseServerResponseType: '$it'")
                }

                return LicenseCheckResponse(
                    includeValidationData,
                    licenseId,
                    minReadDurationS,
                    maxOfflineDays,
                    type
                )
            } catch (e: Exception) {
                return null
            }
        }

        return null
    }

    /**
     * An unparseable reply and a thrown error both give Result.failure; only the thrown case puts
     * the exception text into the message.
     */
    suspend fun fetchLicense(d: LicenseCheckRequest): Result<LicenseCheckResponse> =
        withContext(Dispatchers.IO) {
            try {
                val licenseNonce = Random.nextBytes(16)
                val defaultUrl = "${StringTable.apiBaseUrl}/${StringTable.licenseCheckPath}"
                // Example: with an override set, the URL is the override and the third argument is
                // licenseCheckPath; with no override, the URL is apiBaseUrl/licenseCheckPath and
                // the third argument is null.
                val requestUrl = endpointOverride ?: defaultUrl
                // The path is passed on its own only when a custom endpoint is used
                val requestBearerToken =
                    if (endpointOverride != null) StringTable.licenseCheckPath else null

                val requestBody = buildRequestJson(d, licenseNonce)
                val responseBody: String = restApiCaller.postData(
                    requestUrl,
                    requestBody,
                    requestBearerToken
                )
                // The reply is unwrapped with the nonce generated for this call, the same one used
                // to wrap the request.
                val licenseCheckResponse = parseResponse(responseBody, licenseNonce)

                if (licenseCheckResponse != null) {
                    return@withContext Result.success(licenseCheckResponse)
                } else {
                    return@withContext Result.failure(Exception("Call failed"))
                }
            } catch (e: Exception) {
                // Catching Exception also catches coroutine CancellationException, so a cancelled
                // call surfaces here as a failure Result too.
                return@withContext Result.failure(Exception("Call failed $e"))
            }
        }

    /**
     * Follows the same flow as fetchLicense, with sessionPath and the report body; the reply is
     * parsed into the same LicenseCheckResponse shape.
     */
    suspend fun reportUsage(h: OnlineClientSessionRequest): Result<LicenseCheckResponse> =
        withContext(Dispatchers.IO) {
            try {
                // Uses its own nonce, independent of any earlier fetchLicense call.
                val reportNonce = Random.nextBytes(16)
                val defaultUrl = "${StringTable.apiBaseUrl}/${StringTable.sessionPath}"
                val requestUrl = endpointOverride ?: defaultUrl
                // The path is passed on its own only when a custom endpoint is used
                val requestBearerToken =
                    if (endpointOverride != null) StringTable.sessionPath else null

                val requestBody = buildReportJson(h, reportNonce)
                val responseBody = restApiCaller.postData(
                    requestUrl,
                    requestBody,
                    requestBearerToken
                )
                val licenseCheckResponse = parseResponse(responseBody, reportNonce)

                if (licenseCheckResponse != null) {
                    return@withContext Result.success(licenseCheckResponse)
                } else {
                    return@withContext Result.failure(Exception("Call failed"))
                }
            } catch (e: Exception) {
                return@withContext Result.failure(Exception("Call failed $e"))
            }
        }
}
