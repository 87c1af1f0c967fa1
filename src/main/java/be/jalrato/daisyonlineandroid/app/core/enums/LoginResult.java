/*
 * Possible outcomes of a login attempt, from missing credentials or network to failure, success or
 * error.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

public enum LoginResult {
    NO_CREDENTIALS,
    NO_NETWORK,
    FAIL,
    SUCCESS,
    ERROR
}
