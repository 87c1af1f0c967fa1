/*
 * Defines the errors of an audio player as one sealed hierarchy, so a `when` over them can be
 * exhaustive. Every subclass hands its message up to TelnetroException. All but one take that
 * message from the caller.
 */
package com.telnetro.readingsystem.audio

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * The errors of creating or using a [TelnetroAudioPlayer].
 */
sealed class TelnetroAudioPlayerException(message: String?) : TelnetroException(message) {
    /**
     * Takes no argument, and its message is fixed, so every instance reports the same text.
     */
    class InvalidAudioTimelineImplementation :
        TelnetroAudioPlayerException("The provided AudioTimeline implementation was not created by the Telnetro library")

    class InvalidPublicationImplementation(message: String) : TelnetroAudioPlayerException(message)

    class InvalidSyncMediaTimelineImplementation(message: String) : TelnetroAudioPlayerException(message)

    class MissingResourceProvider(message: String) : TelnetroAudioPlayerException(message)

    class InvalidNavigationItemType(message: String) : TelnetroAudioPlayerException(message)

    class IncorrectNavigationItemPublication(message: String) : TelnetroAudioPlayerException(message)

    class NavigationItemOutsideTimeline(message: String) : TelnetroAudioPlayerException(message)

    class UnorderedSectionStartPositions(message: String) : TelnetroAudioPlayerException(message)

    class EmptyDocumentList(message: String) : TelnetroAudioPlayerException(message)

    class UnorderedDocumentList(message: String) : TelnetroAudioPlayerException(message)

    class IncorrectSpineDocument(message: String) : TelnetroAudioPlayerException(message)
}
