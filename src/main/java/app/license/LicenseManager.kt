/*
 * Gates reading sessions on a license and tells listeners how each session fares: pending,
 * started, continued, offline or blocked. A session is first registered under an id. verifySession
 * is then called repeatedly: its first call stamps the start time and fetches or reuses the
 * license check. A later call, once the license's minimum read duration has passed, sends one
 * usage report. Both server calls retry with doubling waits and give up on the fifth failed
 * attempt. The cached license, its verification time, the verifying flag and the hard-block flag
 * are mutable state shared across these calls.
 */
package app.license

import android.content.Context
import android.util.Base64
import app.events.EventBus
import app.events.HardBlockEvent
import app.license2.BlockedLicenseData
import app.license2.ClientSession
import app.license2.LicenseCheckRequest
import app.license2.LicenseCheckResponse
import app.license2.LicenseData
import app.license2.LicenseError
import app.license2.LicenseStatus
import app.license2.OnlineClientSessionRequest
import app.license2.ValidOfflineLicenseData
import app.reader.LicenseEventForwarder
import app.reader.ReadingSystemLicenseHolder
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import com.telnetro.readingsystem.base.EngineEventDataObjectType
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Calendar
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Owns the per-session license flow; clock supplies the current time in milliseconds and is read
 * for every expiry, block and read-duration check.
 */
class LicenseManager(
    private val client: LicenseClient,
    private val storage: LicenseStorage,
    private val clock: () -> Long,
) {

    /**
     * Last license response accepted, either fetched from the server or restored from the stored
     * offline copy; verifySession does nothing until this is set.
     */
    private var cachedLicense: LicenseCheckResponse? = null
    /**
     * Clock time when cachedLicense was set, or 0 when it was cleared; verifyLicense compares
     * against it to reuse the cache for an hour.
     */
    private var lastVerifiedMs: Long = 0
    /**
     * True while verifyLicense is fetching; it makes overlapping verifyLicense and verifySession
     * calls return early.
     */
    private var verifying = false
    /**
     * Set when a block has passed its soft-block window and a HardBlockEvent(true) went out;
     * registerSession clears it and emits HardBlockEvent(false).
     */
    var stateActive = false
    /**
     * Sessions keyed by session id; an entry is replaced only once its previous session is marked
     * processed.
     */
    private val sessions = LinkedHashMap<String, ClientSession>()
    /**
     * Listeners added through addLicenseEventListener, kept free of duplicates; getListeners joins
     * them with the holder's listeners on every event.
     */
    val listeners = ArrayList<LicenseEventForwarder>()

    companion object {
        // Memoized instance — returned for every caller of getInstance(context).
        private var instance: LicenseManager? = null

        // Returns the memoized manager, building it on the first call from the application
        // context.
        fun getInstance(context: Context): LicenseManager {
            val current = instance
            if (current != null) return current

            // The API key is read by reflection from the app's generated BuildConfig class, using
            // the field named by StringTable.buildConfigFieldName. Any failure, including a
            // missing class or field, yields a null key rather than an exception.
            val appContext = context.applicationContext
            val licenseApiKey = try {
                val buildConfigClass = Class.forName("${appContext.packageName}.BuildConfig")
                val value = buildConfigClass.getField(StringTable.buildConfigFieldName).get(null)
                value as? String
            } catch (_: Exception) {
                null
            }

            val client = LicenseClient(licenseApiKey, RemotePoster(), LicenseCache())
            val storage = LicenseStorage(appContext, AesDecryptor())
            val clock = { Calendar.getInstance().timeInMillis }

            // Rebuild if any dependency changed, otherwise reuse.
            var stored = instance
            if (stored == null || stored.client != client || stored.storage != storage || stored.clock != clock) {
                stored = LicenseManager(client, storage, clock)
                instance = stored
            }
            return stored
        }

        // Hashes the signature with the license id appended using SHA-256 and returns the digest
        // as lowercase hex. A null licenseId is concatenated as the text "null" by Kotlin string
        // templating, so it still produces a hash.
        fun computeTokenHash(publicationHashSignature: String, licenseId: String?): String {
            val inputBytes = (publicationHashSignature + licenseId).toByteArray()
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(inputBytes)
            return digest.digest().toHexString().lowercase()
        }
    }

    /**
     * Adding the same listener twice has no effect, so each event reaches it once.
     */
    fun addLicenseEventListener(listener: LicenseEventForwarder) {
        if (listener !in listeners) {
            listeners.add(listener)
        }
    }

    // Combines listeners registered via this manager with those from ReadingSystemLicenseHolder.
    fun getListeners(): List<OnLicenseEventListener> {
        return listeners + ReadingSystemLicenseHolder.items
    }

    /**
     * Picks the token reported to listeners. An explicit publication token comes first. Otherwise
     * the publication hash signature is hashed with the cached license id. With neither available,
     * the result is an empty string.
     */
    fun resolveToken(session: ClientSession): String {
        val token = session.readingSessionOptions.publicationToken
        if (token != null) return token

        val hashSignature = session.publicationHashSignature
        val licenseId = cachedLicense?.licenseId
        if (licenseId != null) {
            return computeTokenHash(hashSignature, licenseId)
        }
        return ""
    }

    /**
     * Marks the session processed, starts or reuses a stored block record and notifies every
     * listener that the session is blocked.
     */
    suspend fun notifyBlocked(session: ClientSession, error: LicenseError) {
        session.processed = true

        // The first block stores a record ending a 30-day soft-block window. For example, a first
        // block at day 0 stores an end of day 30, and every later block reuses that end instead of
        // extending it. Saving the record replaces any stored offline license data with null.
        var blockedData = storage.loadLicense()?.blockedLicenseData
        if (blockedData == null) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = clock()
            calendar.add(Calendar.DATE, 30)
            blockedData = BlockedLicenseData(
                calendar.timeInMillis,
                error == LicenseError.OFFLINE_LICENSE_EXPIRED,
            )
            storage.saveLicense(LicenseData(null, blockedData))
        }

        // Once the soft-block window has ended, each further block also emits a hard-block event
        // and sets stateActive.
        if (clock() > blockedData.softBlockUntil) {
            stateActive = true
            EventBus.mutableEvents.emit(HardBlockEvent(true))
        }

        // A connection failure is reported as an expired offline license when the stored block
        // record was first created for that reason.
        var finalError = error
        if (finalError == LicenseError.FAILED_TO_CONTACT_LICENSE_SERVER &&
            blockedData.offlineLicenseExpired
        ) {
            finalError = LicenseError.OFFLINE_LICENSE_EXPIRED
        }

        for (listener in getListeners()) {
            listener.onLicenseReadingSessionBlocked(
                LicenseEngineEventData(
                    EngineEventDataObjectType.LICENSE_ENGINE_EVENT,
                    EngineEventDataType.LICENSE_READING_SESSION_BLOCKED,
                    resolveToken(session),
                    finalError.toString(),
                    session.readingSessionOptions.userToken,
                )
            )
        }
    }

    /**
     * Fetches the license check, retrying on exceptions. On success it stores an offline copy and
     * caches the response. After the fifth failed attempt it falls back to the stored offline
     * license or blocks the session.
     */
    suspend fun fetchLicenseWithRetry(
        session: ClientSession,
        engineOptions: ReadingSystemEngineLicenseOptions,
    ) {
        var delayMs = 2000L
        var attempt = 0

        val request = LicenseCheckRequest(
            licenseApiKey = engineOptions.licenseApiKey,
            licenseApiSecret = engineOptions.licenseApiSecret,
            responseType = "json",
            responseVar = "notUsed",
        )

        // A result with neither a value nor an exception is fetched again at once and does not
        // count as an attempt.
        var result = client.fetchLicense(request)
        var apiResult = result.getOrNull()

        while (apiResult == null) {
            if (result.exceptionOrNull() == null) {
                result = client.fetchLicense(request)
                apiResult = result.getOrNull()
                continue
            }

            // Waits double before each retry. After the first failure the wait is 4 s, then 8, 16
            // and 32 s, so the fifth failure comes about 60 s after the first. Four pending events
            // go out before that fallback.
            attempt++
            if (attempt == 5) {
                // Server unreachable: fall back to the stored offline license.
                val licenseData = storage.loadLicense()
                val valid = licenseData?.validOfflineLicenseData
                if (valid == null) {
                    notifyBlocked(session, LicenseError.FAILED_TO_CONTACT_LICENSE_SERVER)
                } else if (valid.apiKey != engineOptions.licenseApiKey) {
                    storage.clearLicense()
                    notifyBlocked(session, LicenseError.FAILED_TO_CONTACT_LICENSE_SERVER)
                } else if (valid.validUntil < clock()) {
                    notifyBlocked(session, LicenseError.OFFLINE_LICENSE_EXPIRED)
                } else {
                    // The stored response is adopted as if freshly verified, so it is reused for
                    // the next hour.
                    cachedLicense = valid.licenseCheckResponse
                    lastVerifiedMs = if (cachedLicense != null) clock() else 0
                }
                return
            }

            for (listener in getListeners()) {
                listener.onLicenseReadingSessionPending(
                    LicenseEngineEventData(
                        EngineEventDataObjectType.LICENSE_ENGINE_EVENT,
                        EngineEventDataType.LICENSE_READING_SESSION_PENDING,
                        resolveToken(session),
                        null,
                        session.readingSessionOptions.userToken,
                    )
                )
            }

            delayMs *= 2

            delay(delayMs)

            result = client.fetchLicense(request)
            apiResult = result.getOrNull()
        }

        val licenseStatus = apiResult.type
        if (licenseStatus == LicenseStatus.LICENSE_VALID) {
            // The offline copy stays valid for maxOfflineDays from now; with 7 days, a fetch at
            // day 0 makes it valid until day 7. Saving it with null block data discards any
            // earlier block record, so a later block starts a fresh 30-day window.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = clock()
            calendar.add(Calendar.DATE, apiResult.maxOfflineDays)

            val validOfflineLicenseData = ValidOfflineLicenseData(
                engineOptions.licenseApiKey,
                apiResult,
                calendar.timeInMillis,
            )

            storage.saveLicense(LicenseData(validOfflineLicenseData, null))
            cachedLicense = apiResult
            lastVerifiedMs = clock()
        } else {
            // Any status other than LICENSE_VALID blocks the session; statuses without a matching
            // error become UNKNOWN.
            val error = when (licenseStatus) {
                LicenseStatus.INVALID_LICENSE_API_KEY -> LicenseError.INVALID_LICENSE_API_KEY
                LicenseStatus.INVALID_LICENSE_API_SECRET -> LicenseError.INVALID_LICENSE_API_SECRET
                LicenseStatus.LICENSE_DEACTIVATED -> LicenseError.LICENSE_DEACTIVATED
                LicenseStatus.ORIGIN_BLOCKED -> LicenseError.ORIGIN_BLOCKED
                else -> LicenseError.UNKNOWN
            }

            notifyBlocked(session, error)
        }
    }

    /**
     * Fetches the license unless a fetch is already running or the cached license is under
     * 3,600,000 ms (one hour) old.
     */
    suspend fun verifyLicense(
        session: ClientSession,
        engineOptions: ReadingSystemEngineLicenseOptions,
    ) {
        if (verifying) return

        // A license verified within the last hour is reused.
        val license = cachedLicense
        if (license != null && clock() - lastVerifiedMs < 3600000) return

        // The cache is cleared before fetching, so verifySession returns early until the fetch or
        // the offline fallback sets it again.
        cachedLicense = null
        lastVerifiedMs = 0
        verifying = true
        fetchLicenseWithRetry(session, engineOptions)
        verifying = false
    }

    /**
     * Reports the session's usage to the server and turns the reply into listener events. It
     * requires session.startTimestamp to be set; verifySession only calls it after stamping that
     * time.
     */
    suspend fun requestLicense(
        session: ClientSession,
        includeValidationData: Boolean,
        licenseId: String?,
        engineOptions: ReadingSystemEngineLicenseOptions,
    ) {
        var validationToken: String? = null
        var apiKey: String? = null

        // With validation data, the request carries a device id and a signature hash. The device
        // id is 32 random bytes in Base64, created once and then read back from preferences.
        if (includeValidationData) {
            val preferences = storage.getPreferences()
            var cachedApiKey = preferences?.getString(LicenseStorage.Companion.API_KEY_KEY, null)
            if (cachedApiKey == null) {
                val bytes = ByteArray(32)
                SecureRandom().nextBytes(bytes)
                cachedApiKey = Base64.encodeToString(bytes, Base64.NO_WRAP)
                storage.saveApiKey(cachedApiKey)
            }
            apiKey = cachedApiKey
            validationToken = computeTokenHash(session.publicationHashSignature, licenseId)
        }

        // The reported publication id comes from the explicit token, then the validation hash,
        // then the same hash computed directly. When validation data is included, this gives the
        // same value either way.
        val publicationToken: String = session.readingSessionOptions.publicationToken
            ?: validationToken
            ?: computeTokenHash(session.publicationHashSignature, licenseId)

        val request = OnlineClientSessionRequest(
            licenseApiKey = engineOptions.licenseApiKey,
            licenseApiSecret = engineOptions.licenseApiSecret,
            responseType = "json",
            responseVar = "notUsed",
            elapsedTimeS = (clock() - session.startTimestamp!!).toInt() / 1000,
            publicationId = publicationToken,
            readerId = session.readingSessionOptions.userToken,
            publicationSignature = validationToken,
            deviceId = apiKey,
        )

        var delayMs = 2000L
        var attempt = 0
        var result = client.reportUsage(request)
        var apiResult = result.getOrNull()

        while (apiResult == null) {
            if (result.exceptionOrNull() == null) {
                result = client.reportUsage(request)
                apiResult = result.getOrNull()
                continue
            }

            // Uses the same 4, 8, 16 and 32 s waits as fetchLicenseWithRetry. On the fifth failure
            // the session is reported offline and marked processed, without blocking it.
            attempt++
            if (attempt == 5) {
                for (listener in getListeners()) {
                    listener.onLicenseReadingSessionOffline(
                        LicenseEngineEventData(
                            EngineEventDataObjectType.LICENSE_ENGINE_EVENT,
                            EngineEventDataType.LICENSE_READING_SESSION_OFFLINE,
                            resolveToken(session),
                            null,
                            session.readingSessionOptions.userToken,
                        )
                    )
                }
                session.processed = true
                return
            }

            for (listener in getListeners()) {
                listener.onLicenseReadingSessionPending(
                    LicenseEngineEventData(
                        EngineEventDataObjectType.LICENSE_ENGINE_EVENT,
                        EngineEventDataType.LICENSE_READING_SESSION_PENDING,
                        resolveToken(session),
                        null,
                        session.readingSessionOptions.userToken,
                    )
                )
            }

            delayMs *= 2

            delay(delayMs)

            result = client.reportUsage(request)
            apiResult = result.getOrNull()
        }

        when (apiResult.type) {
            LicenseStatus.PENDING -> {
                for (listener in getListeners()) {
                    listener.onLicenseReadingSessionContinued(
                        LicenseEngineEventData(
                            EngineEventDataObjectType.LICENSE_ENGINE_EVENT,
                            EngineEventDataType.LICENSE_READING_SESSION_CONTINUED,
                            resolveToken(session),
                            null,
                            session.readingSessionOptions.userToken,
                        )
                    )
                }
                session.processed = true
            }

            LicenseStatus.LICENSE_VALID -> {
                for (listener in getListeners()) {
                    listener.onLicenseReadingSessionStarted(
                        LicenseEngineEventData(
                            EngineEventDataObjectType.LICENSE_ENGINE_EVENT,
                            EngineEventDataType.LICENSE_READING_SESSION_STARTED,
                            resolveToken(session),
                            null,
                            session.readingSessionOptions.userToken,
                        )
                    )
                }
                session.processed = true
            }

            // A revoked license clears the trigger and the cache without marking the session
            // processed. The relaunched verification then fetches afresh, and a later
            // verifySession call can report usage again. The coroutine is launched in the caller's
            // context, so it is tied to the caller's job.
            LicenseStatus.LICENSE_REVOKED -> {
                session.triggered = false
                cachedLicense = null
                lastVerifiedMs = 0

                // Re-verifies the license in a separate coroutine without waiting for it.
                CoroutineScope(coroutineContext).launch {
                    verifyLicense(session, engineOptions)
                }
            }

            else -> {
                val error = when (apiResult.type) {
                    LicenseStatus.INVALID_LICENSE_API_KEY -> LicenseError.INVALID_LICENSE_API_KEY
                    LicenseStatus.INVALID_LICENSE_API_SECRET -> LicenseError.INVALID_LICENSE_API_SECRET
                    LicenseStatus.LICENSE_DEACTIVATED -> LicenseError.LICENSE_DEACTIVATED
                    LicenseStatus.ORIGIN_BLOCKED -> LicenseError.ORIGIN_BLOCKED
                    else -> LicenseError.UNKNOWN
                }

                notifyBlocked(session, error)
            }
        }
    }

    /**
     * Drives one session. The first call records the start time and verifies the license. Later
     * calls send one usage report once the license's minimum read duration has elapsed since that
     * start. For example, with minReadDurationS of 30, the report goes out on the first call made
     * 30,000 ms or more after the start.
     */
    suspend fun verifySession(sessionId: String) {
        val session = sessions[sessionId] ?: return
        if (session.triggered) return

        val engineOptions = ReadingSystemLicenseHolder.createLicenseOptions()
        val startTimestamp = session.startTimestamp
        if (startTimestamp != null) {
            val license = cachedLicense ?: return
            if (verifying) return
            if (clock() - startTimestamp >= license.minReadDurationS * 1000) {
                // Setting triggered before the request keeps repeated calls from sending a second
                // report while this one is still retrying.
                session.triggered = true
                requestLicense(
                    session,
                    license.includeValidationData,
                    license.licenseId,
                    engineOptions,
                )
            }
        } else {
            session.startTimestamp = clock()
            verifyLicense(session, engineOptions)
        }
    }

    /**
     * Registers or replaces a session. An existing session with the same id is kept while it is
     * unprocessed, so re-registering mid-check has no effect.
     */
    suspend fun registerSession(options: ReadingSessionOptions, sessionId: String) {
        if (sessions[sessionId] != null && !sessions[sessionId]!!.processed) return

        val session = ClientSession(options, sessionId, null, false, false)
        sessions[sessionId] = session
        // A new registration lifts an active hard block by emitting HardBlockEvent(false) once.
        if (stateActive) {
            stateActive = false
            EventBus.mutableEvents.emit(HardBlockEvent(false))
        }
    }
}
