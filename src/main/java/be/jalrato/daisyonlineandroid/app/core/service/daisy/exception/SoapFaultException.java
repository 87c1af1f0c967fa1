/*
 * Wraps the error body text of a Retrofit HttpException so callers can test it case-insensitively
 * with contains; other throwables pass through tryParse unchanged.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.exception;

import java.io.IOException;
import java.util.Objects;

import retrofit2.HttpException;

public class SoapFaultException extends Exception {

    private String body;

    private SoapFaultException(String body) {
        this.body = body;
    }

    public static Throwable tryParse(Throwable throwable) {
        if (throwable instanceof HttpException) {
            try {
                // A null error body makes requireNonNull throw NullPointerException, which is not
                // caught here; a failed body read returns the original throwable instead.
                return new SoapFaultException(Objects.requireNonNull(((HttpException) throwable).response().errorBody())
                        .string());
            } catch (IOException ignored) {
                return throwable;
            }
        }

        return throwable;
    }

    public boolean contains(String string) {
        return body.toLowerCase().contains(string.toLowerCase());
    }

    @Override
    public String getMessage() {
        return body;
    }
}
