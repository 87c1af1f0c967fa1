/*
 * Represents a view annotation at a locator in a spine document, with an id taken from a shared
 * counter. setOptions refuses calls after destruction and passes only real option changes to the
 * callback.
 */
package app.reader

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.exception.ViewAnnotationDestroyedException

class ReaderViewAnnotationImpl(
    override val locator: SimpleLocatorData,
    val spineIndex: Int,
    private val onOptionsSet: (options: ReaderViewAnnotationOptions?, annotationId: Int) -> Unit,
) : ReaderViewAnnotation {
    override var options: ReaderViewAnnotationOptions? = null
        private set

    override var destroyed: Boolean = false

    override var intersectsVisibleRange: Boolean = false

    /**
     * Post-increment: a counter at 5 gives this annotation id 5 and leaves 6 for the next one.
     */
    val annotationId: Int = AnnotationIdCounter.value++

    override var customData: Any? = null

    @Throws(ViewAnnotationDestroyedException::class)
    override fun setOptions(options: ReaderViewAnnotationOptions?) {
        if (destroyed) {
            throw ViewAnnotationDestroyedException()
        }

        // Compared with equals, so setting equal options again, null included, skips the callback.
        if (this.options != options) {
            this.options = options
            onOptionsSet(options, annotationId)
        }

    }
}
