package com.dorlaria.bluetooth;

/**
 * Raised when a Bluetooth connection or its data is not valid for printing.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
