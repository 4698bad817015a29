/*
 * Asks the report query to delete all its entries, ignoring the line's fields and the cache, and
 * throws DbModifyException when deleteAll returns false.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandBase;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;

public class VerifyReady extends CommandBase
{
    @Override
    protected void doExecute(DaoProvider context, String[] pieces, ImportCache tx) throws CommandException
    {
        if (!context.getReportQuery().deleteAll())
            throw new DbModifyException();
    }

    /**
     * Returns false, as the other clearing commands do.
     */
    @Override
    public boolean isStandalone()
    {
        return false;
    }
}
