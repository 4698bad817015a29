/*
 * Checked application exception that carries only a message.
 */
package ru.obvonex.tabletpos.exception;

public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

}
