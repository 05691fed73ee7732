package me.brilano.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception should be raised when data that received to the system is wrong or No valid
 * this exception will cause a 400 error
 */
@ResponseStatus(value = HttpStatus.BAD_REQUEST)
public class ZutaDataValidationException extends ZutaException {
    /**
     * Checked, so callers must declare or catch it; every constructor just forwards to
     * ZutaException.
     */
    public ZutaDataValidationException() {
        super();
    }

    public ZutaDataValidationException(String message) {
        super(message);
    }

    public ZutaDataValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ZutaDataValidationException(Throwable cause) {
        super(cause);
    }
}
