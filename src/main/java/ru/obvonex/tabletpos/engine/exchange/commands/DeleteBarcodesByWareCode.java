/*
 * Removes barcode links for a ware found by its code, where an optional second argument names one
 * barcode. The ware must exist, or CommodityNotFoundException is thrown. With no barcode, the
 * report query's existsById3 is called with the ware id and must return true. With a barcode, a
 * RangeCriteria built from the ware id and the barcode selects rows that are deleted one by one,
 * and the cursor is closed in finally.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.data.filter2.RangeCriteria;
import ru.obvonex.tabletpos.engine.data.filter2.ReportQuery;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.exchange.fiscal.position.FieldParser;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.CommodityNotFoundException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityGroup;

/**
 * Identifier: DELETEBARCODESBYWARECODE
 */
public class DeleteBarcodesByWareCode extends ArgumentCommand {

    /**
     * Both fields are reset on each run; barcode stays null when the second field is blank, and
     * that selects the whole-ware branch.
     */
    private String wareCode, barcode;

    @Override
    protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache importCache) throws CommandException {
        wareCode = null;
        barcode = null;
        parseArguments(daoProvider, args);
        LineItemEditor lineItemEditor = daoProvider.getLineItemEditor();
        Commodity ware = lineItemEditor.findByCode(wareCode, true);
        if (ware == null)
            throw new CommodityNotFoundException();
        ReportQuery reportQuery = daoProvider.getReportQuery();
        // Null here means the second field was blank after trimming, for example "  " becomes
        // null.
        if (barcode == null) {
            // delete all barcodes for ware
            if (!reportQuery.existsById3(ware.getId()))
                throw new DbModifyException();
        } else {
            Cursor2<CommodityGroup> cursor = null;
            try {
                RangeCriteria linkCriteria = new RangeCriteria();
                // The from bound holds the ware id and the to bound holds the barcode, the barcode
                // being cast to Object before it is wrapped.
                linkCriteria.from = ValueFactory.wrapValue(ware.getId());
                linkCriteria.to = ValueFactory.wrapValue((Object) barcode);
                cursor = reportQuery.query(linkCriteria, true);
                // Rows are deleted while the cursor is still open; the first failed delete stops
                // the loop with DbModifyException and the remaining rows stay.
                while (cursor.hasNext()) {
                    if (!reportQuery.deleteById(cursor.next().getId()))
                        throw new DbModifyException();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public boolean isStandalone() {
        return true;
    }

    @Override
    protected int expectedArgCount() {
        // Only the ware code is counted here; the barcode at index 1 is read separately as an
        // optional field.
        return 1;
    }

    private void parseArguments(DaoProvider daoProvider, String[] args) throws CommandException {
        if (!validateArgs(daoProvider, args))
            throw new NotEnoughParamsException();
        wareCode = args[0];
        if (wareCode == null || wareCode.isEmpty())
            throw new IncorrectFieldException(0);
        // trim only decides whether the field is blank; a non-blank barcode is kept untrimmed, so
        // " 123 " is matched with its spaces.
        barcode = FieldParser.readString(args, 1);
        if (barcode.trim().isEmpty())
            barcode = null;
    }
}
