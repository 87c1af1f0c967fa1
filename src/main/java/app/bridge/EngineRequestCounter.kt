package app.bridge

/**
 * Process-wide counter for the ids of requests, sessions and timelines sent to the web client.
 */
object EngineRequestCounter {
    var value = 0

    fun nextId() = value++
}
