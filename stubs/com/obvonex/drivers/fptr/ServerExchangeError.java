package com.obvonex.drivers.fptr;

/**
 * Stand-in for the remote driver client's exception of the FPrint driver library (no registry serves it).
 */
public class ServerExchangeError extends Exception {
    public ServerExchangeError() {
    }

    public ServerExchangeError(String message) {
        super(message);
    }
}
