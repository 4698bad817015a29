/*
 * Checked abstract base type for failures thrown from command execution.
 */
package ru.obvonex.tabletpos.engine.exchange.operation;

public abstract class CommandException extends Exception
{
}
