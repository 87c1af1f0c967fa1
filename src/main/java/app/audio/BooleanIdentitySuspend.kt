/*
 * Suspending callable that returns its Boolean argument unchanged.
 */
package app.audio

class BooleanIdentitySuspend {
    suspend operator fun invoke(block: Boolean): Boolean = block
}
