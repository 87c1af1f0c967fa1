/*
 * Keeps one license record in private SharedPreferences as an encrypted JSON string, and stores an
 * API key as given under a separate key. saveLicense writes short-keyed JSON, encrypts it with
 * AesDecryptor and stores the result. loadLicense reverses these steps and hands the JSON tree to
 * LicenseData.LicenseDataParser. Every method goes through getPreferences first and does nothing,
 * or returns null, when preferences are unavailable.
 */
package app.license

import android.content.Context
import android.content.SharedPreferences
import app.bridge.NativeBridgeSerializer
import app.license2.LicenseData
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.StringWriter

class LicenseStorage(context: Context, private val encryptor: AesDecryptor) {
    private val appContext = context.applicationContext
    /**
     * This initializer calls getPreferences during construction. It works only because appContext
     * is declared and set above; the field is still null at that moment, so the call opens the
     * preferences.
     */
    private var sharedPreferences: SharedPreferences? = getPreferences()

    /**
     * Opens the preferences on first use and caches them. On failure it returns null without
     * caching, so a later call tries again.
     */
    fun getPreferences(): SharedPreferences? {
        if (sharedPreferences == null) {
            try {
                sharedPreferences =
                    appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            } catch (e: Exception) {
                return null
            }
        }

        return sharedPreferences
    }

    fun clearLicense() {
        val prefs = getPreferences() ?: return
        val editor = prefs.edit()
        editor.remove(LICENSE_KEY)
        editor.apply()
    }

    fun loadLicense(): LicenseData? {
        val prefs = getPreferences() ?: return null

        val encryptedPayload = prefs.getString(LICENSE_KEY, null) ?: return null
        // A changed key, a corrupted value or a record written with different StringTable values
        // all give null here, which callers see the same as having no license.
        val decryptedPayload = encryptor.decrypt(encryptedPayload) ?: return null
        val json = NativeBridgeSerializer.jsonFactory
        val jsonParser = json.createParser(decryptedPayload)
        val jsonCodec = NativeBridgeSerializer.objectMapper
        jsonParser.codec = jsonCodec

        try {
            val node: ObjectNode = jsonParser.readValueAsTree()

            // Exceptions from LicenseDataParser.parse also become null.
            return LicenseData.LicenseDataParser.parse(node)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * The object gets at most two members, "off" and "blo", and is {} when both are null. The
     * short keys must stay in step with what LicenseDataParser reads.
     */
    fun saveLicense(licenseData: LicenseData) {
        val prefs = getPreferences() ?: return
        val json = NativeBridgeSerializer.jsonFactory
        val sw = StringWriter()
        val gen = json.createGenerator(sw)
        gen.writeStartObject()

        licenseData.validOfflineLicenseData?.let { vol ->
            gen.writeFieldName("off")
            gen.writeStartObject()

            gen.writeFieldName("k")
            gen.writeString(vol.apiKey)

            gen.writeFieldName("resp")
            gen.writeStartObject()

            val resp = vol.licenseCheckResponse
            gen.writeFieldName("inc")
            gen.writeBoolean(resp.includeValidationData)

            gen.writeFieldName("lic")
            gen.writeString(resp.licenseId)

            gen.writeFieldName("min")
            gen.writeNumber(resp.minReadDurationS)

            gen.writeFieldName("max")
            gen.writeNumber(resp.maxOfflineDays)

            gen.writeFieldName("typ")
            gen.writeString(resp.type.value)

            gen.writeEndObject()
            gen.writeFieldName("unt")
            gen.writeNumber(vol.validUntil)

            gen.writeEndObject()
        }

        licenseData.blockedLicenseData?.let {
            gen.writeFieldName("blo")
            gen.writeStartObject()

            gen.writeFieldName("unt")
            gen.writeNumber(it.softBlockUntil)

            gen.writeFieldName("exp")
            gen.writeBoolean(it.offlineLicenseExpired)

            gen.writeEndObject()
        }

        // As in LicenseClient, close() completes the outer object that writeEndObject never ends.
        gen.close()
        val payloadToEncrypt = sw.toString()
        val encryptedPayload = encryptor.encrypt(payloadToEncrypt)
        val editor = prefs.edit()

        // If encrypt returned null, putString with null acts like remove, so a failed save leaves
        // no license stored rather than the previous one.
        editor.putString(LICENSE_KEY, encryptedPayload)
        editor.apply()
    }

    /**
     * The key is stored as given, without passing through the encryptor.
     */
    fun saveApiKey(key: String) {
        val prefs = getPreferences() ?: return
        val editor = prefs.edit()
        editor.putString(API_KEY_KEY, key)
        editor.apply()
    }

    /**
     * Key names come from StringTable. Changing them leaves values already stored under the old
     * names unreadable by this class.
     */
    companion object {
        private val PREFS_NAME = StringTable.prefsName
        private val LICENSE_KEY = StringTable.licensePrefKey
        /**
         * This is the only key name not marked private.
         */
        val API_KEY_KEY = StringTable.apiKeyPrefKey
    }
}
