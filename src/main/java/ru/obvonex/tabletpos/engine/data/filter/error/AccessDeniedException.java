/*
 * Checked exception with no message or cause; only the implicit no-argument constructor exists.
 */
package ru.obvonex.tabletpos.engine.data.filter.error;

public class AccessDeniedException extends Exception {
}
