/*
 * Fixed-message TelnetroException stating an audio timeline did not come from EPUB.
 */
package com.telnetro.readingsystem.exception

public class AudioTimelineIncorrectType : TelnetroException("The AudioTimeline was not created from an EPUB publication")
