package ru.obvonex.tabletpos.engine.exchange.importing.errors;

import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;

/**
 * Field-less CommandException subtype; FileImporter reports it with the tax-group-not-found
 * template.
 */
public class TaxGroupNotFoundException extends CommandException {

}
