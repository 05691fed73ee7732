package me.brilano;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.exc.MismatchedInputException;

import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.ServletWebRequest;

/**
 * A general class to handle errors thrown in controller requests
 */
@RestControllerAdvice
public class ControllerAdvice {

    /**
     * The Logger.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Handler illegal argument json processing exception.
     *
     * @param exception the exception
     * @param webRequest            the web request
     * @throws IOException if sending the error response fails
     */
    @ExceptionHandler({InvalidFormatException.class, MismatchedInputException.class})
    public void handlerIllegalArgumentException(JsonProcessingException exception, ServletWebRequest webRequest) throws IOException {
        // getOriginalMessage leaves out Jackson's location details, so both the log and the 400
        // reply carry only the bare reason. requireNonNull fails fast if no response is attached
        // to the request.
        logger.error(exception.getOriginalMessage());
        Objects.requireNonNull(webRequest.getResponse()).sendError(HttpStatus.BAD_REQUEST.value(), exception.getOriginalMessage());
    }

    /**
     * Covers request bodies that cannot be read, e.g. malformed JSON. Here the full message is
     * logged and sent back with status 400.
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public void handlerMessageNotReadableException(HttpMessageNotReadableException exception, ServletWebRequest webRequest) throws IOException {
        logger.error(exception.getMessage());
        Objects.requireNonNull(webRequest.getResponse()).sendError(HttpStatus.BAD_REQUEST.value(), exception.getMessage());
    }
}
