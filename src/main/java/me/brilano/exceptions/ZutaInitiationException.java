package me.brilano.exceptions;

/**
 * Exception should be raised when an exception occurs during system initialisation
 */
public class ZutaInitiationException extends RuntimeException {
    /**
     * Unchecked, unlike ZutaException, so it can escape a bean constructor and fail context
     * startup.
     */
    public ZutaInitiationException() {
        super();
    }

    public ZutaInitiationException(String message) {
        super(message);
    }

    public ZutaInitiationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ZutaInitiationException(Throwable cause) {
        super(cause);
    }
}
