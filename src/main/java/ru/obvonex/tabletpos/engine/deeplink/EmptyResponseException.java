/*
 * Thrown by sendResult when the HTTP call yields no response object.
 */
package ru.obvonex.tabletpos.engine.deeplink;

public class EmptyResponseException extends Exception {
}
