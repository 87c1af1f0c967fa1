package be.jalrato.daisyonlineandroid.framework.core.enums;

/**
 * Outcome of a runtime permission request.
 */
public enum PermissionResult {
    /**
     * All of the requested permissions were granted.
     */
    GRANTED,
    /**
     * Permission was requested and denied.
     */
    DENIED,
    /**
     * Permission was requested and "Never ask again" was checked. The permission dialog won't be shown again.
     */
    DENIED_FOREVER,
}
