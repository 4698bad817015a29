/*
 * Removes one user, named by the code in the first argument, from the import cache rather than
 * through a DAO. Parsing checks the argument count and rejects a null or empty code as field 0
 * before removeUser is called.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;

/**
 * Identifier: DELETEUSERSBYCODE
 */
public class DeleteUsersByCode extends ArgumentCommand {

    private String userCode;

    @Override
    protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache importCache) throws CommandException {
        userCode = null;
        parseArguments(daoProvider, args);
        // No database write happens here, so there is no DbModifyException path; what happens with
        // an unknown code is decided inside removeUser.
        importCache.removeUser(userCode);
    }

    @Override
    public boolean isStandalone() {
        return true;
    }

    @Override
    protected int expectedArgCount() {
        return 1;
    }

    private void parseArguments(DaoProvider daoProvider, String[] args) throws CommandException {
        if (!validateArgs(daoProvider, args))
            throw new NotEnoughParamsException();
        userCode = args[0];
        if (userCode == null || userCode.isEmpty())
            throw new IncorrectFieldException(0);
    }
}
