/*
 * Field-less CommandException subtype; FileImporter catches it only as CommandException, with the
 * unknown-error template.
 */
package ru.obvonex.tabletpos.engine.exchange.importing.errors;

import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;

public class FormatException extends CommandException {

}
