/*
 * Adapts a location's collapseToEnd into a suspending function value.
 */
package app.reader

internal class CollapseToEndReference(private val receiver: WebContentLocation) :
    suspend () -> Any? {
    override suspend fun invoke(): Any? = receiver.collapseToEnd()
}
