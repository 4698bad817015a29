/*
 * Field-less CommandException subtype; FileImporter reports it with the database-error template.
 */
package ru.obvonex.tabletpos.engine.exchange.importing.errors;

import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;

public class DbModifyException extends CommandException {

}
