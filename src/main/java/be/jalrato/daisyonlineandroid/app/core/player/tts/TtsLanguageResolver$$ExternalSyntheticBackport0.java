/*
 * Declares an empty final class with no fields or methods.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts;

public final class TtsLanguageResolver$$ExternalSyntheticBackport0 {
}
