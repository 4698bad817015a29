/*
 * Removes every tax group rate record with one deleteAll call on the tax group rate DAO; it takes
 * no arguments and is marked non-standalone.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandBase;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;

/**
 * Identifier: DELETEALLTAXGROUPRATES
 */
public class DeleteAllTaxGroupRates extends CommandBase {

    @Override
    protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache importCache) throws DbModifyException {
        // A false result from deleteAll is turned into DbModifyException, so the failure reaches
        // the command's caller.
        if (!daoProvider.getTaxGroupRateDao().deleteAll())
            throw new DbModifyException();
    }

    @Override
    public boolean isStandalone() {
        return false;
    }
}
