package be.jalrato.daisyonlineandroid.app.core.service.authentication.exception;

/**
 * Exception that indicates that a request resulted into a service errors.
 */
public class ServiceUnavailableException extends Exception {

    private String errorMessage;

    public ServiceUnavailableException(String errorMessage) {
        super();
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the stored text, because the no-argument super() call leaves the inherited message
     * null.
     */
    @Override
    public String getMessage() {
        return errorMessage;
    }
}
