/*
 * Adapts a location's collapseToStart into a suspending function value.
 */
package app.reader

internal class CollapseToStartReference(private val receiver: WebContentLocation) :
    suspend () -> Any? {
    override suspend fun invoke(): Any? = receiver.collapseToStart()
}
