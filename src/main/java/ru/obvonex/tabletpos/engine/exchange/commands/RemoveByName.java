/*
 * Deletes one alcohol code taken from field 0 of the line through the search operations. parseArgs
 * checks the field count and the code before any deletion is attempted.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;

/**
 * Removes one EGAIS alcohol code (DELETEALCCODESBYALCCODE). The code in field 0 must be non-empty.
 */
public class RemoveByName extends ArgumentCommand
{
    private String  alcCode;

    @Override
    protected void doExecute(DaoProvider context, String[] pieces, ImportCache tx) throws CommandException
    {
        // The code is cleared first because the command object keeps it in a field between lines.
        alcCode = null;
        parseArgs(context, pieces);
        // A false result from deleteByAlcoCode fails the line with DbModifyException.
        if (!context.getSearchOperations().deleteByAlcoCode(alcCode))
            throw new DbModifyException();
    }

    private void parseArgs(DaoProvider context, String[] pieces) throws CommandException
    {
        if (!validateArgs(context, pieces))
            throw new NotEnoughParamsException();
        alcCode = pieces[0];
        if ((alcCode == null) || alcCode.isEmpty())
            throw new IncorrectFieldException(0);
    }

    /**
     * Returns true, like the import commands and unlike the Verify commands that clear whole sets
     * of data.
     */
    @Override
    public boolean isStandalone()
    {
        return true;
    }

    @Override
    protected int expectedArgCount() { return 1; }
}
