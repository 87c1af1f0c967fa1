package be.jalrato.daisyonlineandroid.framework.core.exceptions;

import androidx.annotation.NonNull;

public class ValueFormatException extends Exception
{
    /**
     * Constructs a new {@code ValueFormatException} with the current stack trace
     * and a detail message built from the given value and class.
     *
     * @param value the value that could not be parsed.
     * @param valueClass the class of the expected format.
     */
    public ValueFormatException(@NonNull String value, @NonNull Class<?> valueClass) {
        // The message names the simple class name, e.g. value "12x" with Integer.class gives
        // "\"12x\" is not a proper Integer format".
        super(String.format("\"%s\" is not a proper %s format", value, valueClass.getSimpleName()));
    }
}
