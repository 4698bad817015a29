package com.obvonex.drivers.fptr;

/**
 * Stand-in for the remote driver client's exception of the FPrint driver library (no registry serves it).
 */
public class NoConnectionException extends Exception {
    public NoConnectionException() {
    }

    public NoConnectionException(String message) {
        super(message);
    }
}
