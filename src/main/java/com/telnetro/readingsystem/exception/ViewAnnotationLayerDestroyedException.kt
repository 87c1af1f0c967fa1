/*
 * Fixed-message TelnetroException stating the annotation layer is destroyed; no cause attached.
 */
package com.telnetro.readingsystem.exception

public class ViewAnnotationLayerDestroyedException : TelnetroException("The ReaderViewAnnotationLayer is destroyed")
