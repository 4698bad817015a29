/*
 * Thrown when a link's host names no OperationType constant.
 */
package ru.obvonex.tabletpos.engine.deeplink;

public class InvalidHostException extends Exception {
}
