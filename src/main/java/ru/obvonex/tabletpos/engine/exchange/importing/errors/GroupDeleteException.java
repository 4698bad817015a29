/*
 * Field-less CommandException subtype; FileImporter reports it with the group-children template.
 */
package ru.obvonex.tabletpos.engine.exchange.importing.errors;

import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;

public class GroupDeleteException extends CommandException {

}
