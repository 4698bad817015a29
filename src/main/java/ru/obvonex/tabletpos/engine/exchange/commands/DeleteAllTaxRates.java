/*
 * Deletes every tax rate, but only when the tax group rate DAO's query returns an empty cursor.
 * Otherwise it raises TaxRateDeleteException and deletes nothing.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandBase;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.TaxRateDeleteException;
import ru.obvonex.tabletpos.engine.goods.GoodsPosition;

/**
 * Identifier: DELETEALLTAXRATES
 */
public class DeleteAllTaxRates extends CommandBase {

    @Override
    protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache importCache) throws TaxRateDeleteException, DbModifyException {
        Cursor2<GoodsPosition> c = null;
        try {
            c = daoProvider.getTaxGroupRateDao().query(true);
            // One row is enough to abort, and the finally block still closes the cursor before the
            // exception leaves the method.
            if (c.getCount() > 0)
                throw new TaxRateDeleteException();
        } finally { // have to guarantee cursor closure
            if (c != null)
                c.close();
        }
        // Reached only after the cursor is closed; a false deleteAll becomes DbModifyException.
        if (!daoProvider.getTaxRateDao().deleteAll())
            throw new DbModifyException();
    }

    @Override
    public boolean isStandalone() {
        return false;
    }
}
