/*
 * Deletes one commodity by code and handles items and groups differently. An unknown code adds a
 * localized message to results and ends without error. For an item, existsById3 on the report
 * query and deleteByCommodityId on search operations must both succeed, and RecordStore gets an
 * entry with the current quantity and that quantity multiplied by MINUS_ONE. A group is refused
 * with GroupDeleteException while any commodity still has it as its category. Both paths end by
 * deleting the commodity row.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import android.content.res.Resources;

import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.RecordStore;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.data.filter2.ReportQuery;
import ru.obvonex.tabletpos.engine.data.filter2.SearchOperations;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.GroupDeleteException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.catalog.Commodity;

/**
 * Identifier: DELETEWARESBYWARECODE
 */
public class DeleteWaresByWareCode extends ArgumentCommand {

    private String wareCode;
    /**
     * Supplies the localized template for the unknown-code message, and is the only constructor
     * dependency.
     */
    private Resources resources;

    public DeleteWaresByWareCode(Resources resources) {
        this.resources = resources;
    }

    @Override
    protected void doExecute(DaoProvider daoProvider, String[] fields, ImportCache importCache) throws CommandException {
        wareCode = null;
        parseArguments(daoProvider, fields);
        LineItemEditor lineItemEditor = daoProvider.getLineItemEditor();
        ReportQuery reportQuery = daoProvider.getReportQuery();
        SearchOperations searchOperations = daoProvider.getSearchOperations();
        Commodity ware = lineItemEditor.findByCode(wareCode, true);
        // The code is formatted into the message text, and nothing is thrown, so the import
        // carries on.
        if (ware == null)
            results.add(resources.getString(R.string.tablet_pos_exchange_import_delete_by_code_nonexistent_commodity_template , wareCode));
        else {
            if (!ware.isGroup()) {
                if (!reportQuery.existsById3(ware.getId()))
                    throw new DbModifyException();
                if (!searchOperations.deleteByCommodityId(ware.getId()))
                    throw new DbModifyException();
                // This record is added only after both related deletes succeeded and before the
                // commodity row itself is deleted.
                RecordStore.getInstance().addRecord(wareCode, null, ware.getQuantity(), QuantityMath.multiplyQuantity(ware.getQuantity(), RecordStore.MINUS_ONE));
            } else {
                // Only groups reach this check; any commodity in the category blocks the delete.
                if (hasLinkedBarcodes(lineItemEditor, ware))
                    throw new GroupDeleteException();
            }
            // Shared by both branches: an item reaches it only after its related rows were
            // removed, a group only when no commodity is in it.
            if (!lineItemEditor.deleteById(ware.getId()))
                throw new DbModifyException();
        }
    }

    /**
     * Counts the commodities whose category equals the given id; the cursor is closed in finally
     * even though the count is returned from inside try.
     */
    private boolean hasLinkedBarcodes(LineItemEditor lineItemEditor, Commodity category) {
        Cursor2<Commodity> cursor = null;
        try {
            DocumentFilter criteria = new DocumentFilter();
            criteria.category = ValueFactory.wrapValue(category.getId());
            cursor = lineItemEditor.query(criteria, true);
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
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
