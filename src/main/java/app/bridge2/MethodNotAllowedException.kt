/*
 * Resource error that the web view client answers with HTTP 405.
 */
package app.bridge2

class MethodNotAllowedException : ResourceException("Method was not either get or head")
