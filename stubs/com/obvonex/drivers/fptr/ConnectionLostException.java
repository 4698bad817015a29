package com.obvonex.drivers.fptr;

/**
 * Stand-in for the remote driver client's exception of the FPrint driver library (no registry serves it).
 */
public class ConnectionLostException extends Exception {
    public ConnectionLostException() {
    }

    public ConnectionLostException(String message) {
        super(message);
    }
}
