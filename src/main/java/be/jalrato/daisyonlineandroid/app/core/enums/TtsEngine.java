/*
 * Text-to-speech engine choices with no attached data; three constants.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

public enum TtsEngine {
    USER_DEFINED,
    ANDROID,
    CEREPROC;
}
