/*
 * Fixed-message TelnetroException stating the annotation is destroyed; namespace stays null.
 */
package com.telnetro.readingsystem.exception

public class ViewAnnotationDestroyedException : TelnetroException("The ReaderViewAnnotation is destroyed")
