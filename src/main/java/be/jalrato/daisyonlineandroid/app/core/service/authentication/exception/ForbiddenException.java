/*
 * Marker checked exception carrying no message, cause or extra state.
 */
package be.jalrato.daisyonlineandroid.app.core.service.authentication.exception;

public class ForbiddenException extends Exception {
}
