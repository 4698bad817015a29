/*
 * Zeroes the price of a single ware given by its code. The code is parsed from the first argument,
 * the commodity is looked up through the line item editor, its price is set to BigDecimal.ZERO,
 * and the changed object is written back with update. The record itself is kept; only its price
 * changes.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.CommodityNotFoundException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.catalog.Commodity;

/**
 * Identifier: DELETEPRICESBYWARE
 */
public class DeletePricesByWare extends ArgumentCommand {

    /**
     * Cleared at the start of each run, before parsing.
     */
    private String wareCode;

    @Override
    protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache importCache) throws CommandException {
        wareCode = null;
        parseArguments(daoProvider, args);
        LineItemEditor lineItemEditor = daoProvider.getLineItemEditor();
        Commodity ware = lineItemEditor.findByCode(wareCode, true);
        // A group is rejected the same way as a missing code, so this command never zeroes a
        // group.
        if (ware == null || ware.isGroup())
            throw new CommodityNotFoundException();
        ware.setPrice(BigDecimal.ZERO);
        // The update goes through a fresh getLineItemEditor call rather than the local
        // lineItemEditor; a false result becomes DbModifyException.
        if (!daoProvider.getLineItemEditor().update(ware))
            throw new DbModifyException();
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
        wareCode = args[0];
        if (wareCode == null || wareCode.isEmpty())
            throw new IncorrectFieldException(0);
    }
}
