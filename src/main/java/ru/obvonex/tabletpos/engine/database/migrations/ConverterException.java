/*
 * Checked exception with a message, thrown to stop a database upgrade.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

public class ConverterException extends Exception {
    public ConverterException(String message) {
        super(message);
    }
}
