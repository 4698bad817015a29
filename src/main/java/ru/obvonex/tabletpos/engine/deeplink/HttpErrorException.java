/*
 * Thrown by sendResult for a non-2xx status, carrying the response text.
 */
package ru.obvonex.tabletpos.engine.deeplink;

public class HttpErrorException extends Exception {

    public HttpErrorException(String message) {
        super(message);
    }
}
