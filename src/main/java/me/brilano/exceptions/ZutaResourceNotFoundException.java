package me.brilano.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception should be raised when some sort of resource was not successfully created, updated, or not found
 * this exception will cause a 404 error
 */
@ResponseStatus(value = HttpStatus.NOT_FOUND)
public class ZutaResourceNotFoundException extends ZutaException {
    /**
     * Checked subclass of ZutaException; the annotation turns it into a 404 when it leaves a
     * Spring MVC handler.
     */
    public ZutaResourceNotFoundException() {
        super();
    }

    public ZutaResourceNotFoundException(String message) {
        super(message);
    }

    public ZutaResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ZutaResourceNotFoundException(Throwable cause) {
        super(cause);
    }
}
