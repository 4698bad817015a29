/*
 * Deletes all tax group rates and then all tax groups, but first refuses to run when the line item
 * editor finds any commodity matching a filter whose status is set to an empty object. That check
 * runs in its own try/finally, so the cursor is closed before any deletion starts. Each deleteAll
 * must return true, or DbModifyException stops the sequence.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandBase;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.TaxGroupDeleteException;
import ru.obvonex.tabletpos.engine.catalog.Commodity;

/**
 * Identifier: DELETEALLTAXGROUPS
 */
public class DeleteAllTaxGroups extends CommandBase {

    @Override
    protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache importCache) throws TaxGroupDeleteException, DbModifyException {
        Cursor2<Commodity> commodityCursor = null;
        try {
            DocumentFilter barcodeFilter = new DocumentFilter();
            barcodeFilter.status = ValueFactory.emptyObject();
            commodityCursor = daoProvider.getLineItemEditor().query(barcodeFilter, true);
            // A single matching commodity aborts the whole command before anything is deleted.
            if (commodityCursor.getCount() > 0)
                throw new TaxGroupDeleteException();
        } finally {
            if (commodityCursor != null) {
                commodityCursor.close();
            }
        }
        // Rates are removed first; if that fails, the groups are left untouched.
        if (!daoProvider.getTaxGroupRateDao().deleteAll())
            throw new DbModifyException();
        if (!daoProvider.getTaxGroupDao().deleteAll())
            throw new DbModifyException();
    }

    @Override
    public boolean isStandalone() {
        return false;
    }
}
