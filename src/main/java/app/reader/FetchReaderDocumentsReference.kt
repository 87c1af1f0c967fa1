/*
 * Adapts a location's fetchReaderDocuments into a suspending function value.
 */
package app.reader

internal class FetchReaderDocumentsReference(private val receiver: WebContentLocation) :
    suspend () -> Any? {
    override suspend fun invoke(): Any? = receiver.fetchReaderDocuments()
}
