package me.brilano.exceptions;

/**
 * Exception should be raised when an exception occurs in Schedulers tasks
 */
public class ZutaSchedulerException extends RuntimeException {
    /**
     * Unchecked, so scheduled task bodies can throw it without declaring it.
     */
    public ZutaSchedulerException() {
        super();
    }

    public ZutaSchedulerException(String message) {
        super(message);
    }

    public ZutaSchedulerException(String message, Throwable cause) {
        super(message, cause);
    }

    public ZutaSchedulerException(Throwable cause) {
        super(cause);
    }
}
