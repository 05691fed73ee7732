/*
 * Checked base exception for the project's own errors; each constructor hands its message and
 * cause unchanged to Exception.
 */
package me.brilano.exceptions;

/**
 * Project Main Exception parent
 */
public class ZutaException extends Exception {
    public ZutaException() {
        super();
    }

    public ZutaException(String message) {
        super(message);
    }

    public ZutaException(String message, Throwable cause) {
        super(message, cause);
    }

    public ZutaException(Throwable cause) {
        super(cause);
    }
}
