/*
 * Thrown when no registered resource provider matches the requested id.
 */
package app.bridge2

class ResourceProviderNotFoundException() : ResourceException("Resource provider not found")
