/*
 * Pairs an Error value with a description string. Both fields are set only by the constructor and
 * exposed through plain getters, with no null checks.
 */
package be.jalrato.daisyonlineandroid.app.core.service.authentication.model;

public class AuthError {

    private Error error;
    private String error_description;

    public AuthError(Error error, String description) {
        this.error = error;
        this.error_description = description;
    }

    public Error getError() {
        return error;
    }

    public String getErrorDescription() {
        return error_description;
    }
}
