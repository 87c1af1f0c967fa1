/*
 * Receives console output as two kinds of text, plain messages and warnings.
 */
package app.bridge2;

public interface ConsoleLogSink {

    void logMessage(String message);

    void logWarning(String warning);
}
