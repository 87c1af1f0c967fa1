/*
 * Resource error carrying a message; the web view client answers it with HTTP 400.
 */
package app.bridge2

class BadRequestException(message: String) : ResourceException(message)
