package ru.obvonex.tabletpos.engine.error;

/**
 * Listener of the fiscal driver's errors.
 */
public interface ErrorListener {
}
