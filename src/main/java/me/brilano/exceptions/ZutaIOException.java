package me.brilano.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception should be raised when an exception occurs in IO tasks
 * this exception will cause a 400 error
 */
@ResponseStatus(value = HttpStatus.BAD_REQUEST)
public class ZutaIOException extends ZutaException {
    /**
     * Shares the 400 status with ZutaDataValidationException, so clients cannot tell them apart by
     * status.
     */
    public ZutaIOException() {
        super();
    }

    public ZutaIOException(String message) {
        super(message);
    }

    public ZutaIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public ZutaIOException(Throwable cause) {
        super(cause);
    }
}
