package app.reader

import com.telnetro.readingsystem.base.ReadingSessionOptions

/**
 * Registers a reading session with the [controller]'s license manager.
 */
class OpenSessionContinuation(
    private val controller: ReadingSystemEngineImpl,
    private val options: ReadingSessionOptions,
    private val publicationId: String,
) {
    /**
     * Must run in a coroutine; it uses the options and publication id fixed at construction.
     */
    suspend fun openSession() {
        controller.licenseManager.registerSession(options, publicationId)
    }
}
