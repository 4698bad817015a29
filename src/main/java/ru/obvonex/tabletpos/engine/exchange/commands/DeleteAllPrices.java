/*
 * Implements a command that takes no arguments and calls setAmount with zero on the line item
 * editor from the DAO provider; the arguments and the import cache are ignored, and the command
 * reports itself as non-standalone.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandBase;

/**
 * Identifier: DELETEALLPRICES
 */
public class DeleteAllPrices extends CommandBase {

    @Override
    protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache importCache) {
        LineItemEditor lineItemEditor = daoProvider.getLineItemEditor();
        // Nothing is checked after this call, so unlike the other delete commands this one throws
        // no DbModifyException itself.
        lineItemEditor.setAmount(BigDecimal.ZERO);
    }

    @Override
    public boolean isStandalone() {
        return false;
    }

}
