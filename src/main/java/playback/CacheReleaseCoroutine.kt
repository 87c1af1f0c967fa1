/*
 * Releases the wrapped media3 cache when invoked from a coroutine.
 */
package playback

import androidx.media3.datasource.cache.Cache
import kotlinx.coroutines.CoroutineScope

internal class CacheReleaseCoroutine(
    private val cache: Cache,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        cache.release()
    }
}
