/*
 * Checked exception type that declares no fields, messages or constructors of its own.
 */
package ru.obvonex.tabletpos.engine.error2;

public class EngineException extends Exception {
}
