package me.brilano.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception should be raised when security access token is wrong
 * this exception will cause a 401 error
 */
@ResponseStatus(value = HttpStatus.UNAUTHORIZED)
public class ZutaSecurityValidationException extends ZutaException {
    /**
     * Checked; the 401 applies only when it propagates out of a Spring MVC handler.
     */
    public ZutaSecurityValidationException() {
        super();
    }

    public ZutaSecurityValidationException(String message) {
        super(message);
    }

    public ZutaSecurityValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ZutaSecurityValidationException(Throwable cause) {
        super(cause);
    }
}
