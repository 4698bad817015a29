/*
 * Wipes ware data in four steps: first the records of the shared RecordStore singleton, then the
 * report query, search operations and line item editor stores through deleteAll. Each step must
 * return true, or DbModifyException stops the sequence and leaves the later stores unchanged.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.RecordStore;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandBase;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;

/**
 * Identifier: DELETEALLWARES
 */
public class DeleteAllWares extends CommandBase {

    @Override
    protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache importCache) throws CommandException {
        if (!RecordStore.getInstance().clearRecords())
            throw new DbModifyException();
        if (!daoProvider.getReportQuery().deleteAll())
            throw new DbModifyException();
        if (!daoProvider.getSearchOperations().deleteAll())
            throw new DbModifyException();
        // The line item editor is cleared last, after the stores reached through the other DAOs.
        if (!daoProvider.getLineItemEditor().deleteAll())
            throw new DbModifyException();
    }

    @Override
    public boolean isStandalone() {
        return false;
    }
}
