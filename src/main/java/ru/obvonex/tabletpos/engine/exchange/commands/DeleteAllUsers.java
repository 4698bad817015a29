/*
 * Handles the no-argument user wipe by clearing the import cache passed in; the DAO provider and
 * the arguments are unused and no database call is made.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandBase;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;

/**
 * Identifier: DELETEALLUSERS
 */
public class DeleteAllUsers extends CommandBase {

    @Override
    protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache importCache) throws CommandException {
        importCache.clear();
    }

    @Override
    public boolean isStandalone() {
        return false;
    }

}
