/*
 * Deletes the alcohol codes bound to one ware. parseArgs reads the ware code from field 0, and
 * doExecute resolves it to a Commodity and passes the commodity id to the search operations.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.CommodityNotFoundException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.catalog.Commodity;

/**
 * Deletes the EGAIS alcohol codes of the ware whose code is in field 0 (DELETEALCCODESBYWARE).
 */
public class RemoveProduct extends ArgumentCommand
{
    private String  wareCode;

    @Override
    protected void doExecute(DaoProvider context, String[] pieces, ImportCache tx) throws CommandException
    {
        // Cleared per line because the field outlives a single execution.
        wareCode = null;
        parseArgs(context, pieces);
        // The deletion is keyed by id, so the code must be resolved first; an unknown code fails
        // with CommodityNotFoundException before anything is deleted.
        Commodity   item    = context.getLineItemEditor().findByCode(wareCode, true);
        if (item == null)
            throw new CommodityNotFoundException();
        // A false result from the delete fails the line with DbModifyException.
        if (!context.getSearchOperations().deleteByCommodityId(item.getId()))
            throw new DbModifyException();
    }

    private void parseArgs(DaoProvider context, String[] pieces) throws CommandException
    {
        if (!validateArgs(context, pieces))
            throw new NotEnoughParamsException();
        wareCode = pieces[0];
        if ((wareCode == null) || wareCode.isEmpty())
            throw new IncorrectFieldException(0);
    }

    @Override
    public boolean isStandalone()
    {
        return true;
    }

    @Override
    protected int expectedArgCount() { return 1; }
}
