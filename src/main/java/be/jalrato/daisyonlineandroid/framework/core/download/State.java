/*
 * Lifecycle states of a Download; Download.setState keeps FAILED terminal.
 */
package be.jalrato.daisyonlineandroid.framework.core.download;

public enum  State {
    PENDING, DOWNLOADING, SUCCESS, FAILED, CANCELLED
}
