/*
 * Clears two data sets in a fixed order, ignoring the line's fields and the cache. The first
 * failing deleteAll throws DbModifyException, so the second set is left untouched if the first
 * cannot be cleared.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandBase;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;

public class VerifyBothReady extends CommandBase
{
    @Override
    protected void doExecute(DaoProvider context, String[] pieces, ImportCache tx) throws CommandException
    {
        if (!context.getExistenceCheck().deleteAll())
            throw new DbModifyException();
        if (!context.getItemLookup().deleteAll())
            throw new DbModifyException();
    }

    @Override
    public boolean isStandalone()
    {
        return false;
    }
}
