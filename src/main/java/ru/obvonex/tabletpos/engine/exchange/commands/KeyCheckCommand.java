/*
 * Handles a two-argument command that attaches a barcode to a single, non-group commodity.
 * doExecute clears barcode and wareCode and has parseArgs read them again. It resolves the
 * commodity with LineItemEditor and then asks ReportQuery for matching rows. It writes a
 * CommodityGroup named by the barcode, with the commodity as parent, only when the query returns
 * no rows.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.data.filter2.RangeCriteria;
import ru.obvonex.tabletpos.engine.data.filter2.ReportQuery;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityGroup;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.CommodityNotFoundException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;

/**
 * Links the barcode to the commodity with code wareCode (ADDBARCODES: barcode;wareCode). It
 * creates the BARCODES row only if the query finds none for that barcode and commodity, so
 * repeating the command does not add duplicates.
 */
public class KeyCheckCommand extends ArgumentCommand {

	private String barcode;
	private String wareCode;

	@Override
	protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache cache) throws CommandException {
		// Declared outside the try so the finally block can close it; it stays null if query
		// throws.
		Cursor2<CommodityGroup> cursor = null;
		barcode = null;
		wareCode = null;
		parseArgs(daoProvider, args);

		LineItemEditor editor = daoProvider.getLineItemEditor();
		ReportQuery query = daoProvider.getReportQuery();

		Commodity commodity = editor.findByCode(wareCode, true);
		// A group is rejected just like a missing record, so the barcode can attach only to an
		// ordinary commodity.
		if (commodity == null || commodity.isGroup()) {
			throw new CommodityNotFoundException();
		}

		try {
			RangeCriteria criteria = new RangeCriteria();
			// The Object cast selects that wrapValue overload for the string; the criteria carry
			// the barcode in to and the commodity id in from.
			criteria.to = ValueFactory.wrapValue((Object) barcode);
			criteria.from = ValueFactory.wrapValue(commodity.getId());
			cursor = query.query(criteria, true, new Value[0]);
			if (cursor.getCount() == 0) {
				CommodityGroup group = new CommodityGroup();
				group.setName(barcode);
				group.setParent(commodity);
				// A failed insert raises DbModifyException, and the finally block still closes the
				// cursor.
				if (!query.insert(group)) {
					throw new DbModifyException();
				}
			}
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

	private void parseArgs(DaoProvider daoProvider, String[] args) throws CommandException {
		if (!validateArgs(daoProvider, args)) {
			throw new NotEnoughParamsException();
		}

		// Both arguments are required, and a null or empty one raises IncorrectFieldException with
		// its index.
		barcode = args[0];
		if (barcode == null || barcode.isEmpty()) {
			throw new IncorrectFieldException(0);
		}

		wareCode = args[1];
		if (wareCode == null || wareCode.isEmpty()) {
			throw new IncorrectFieldException(1);
		}
	}

	@Override
	protected int expectedArgCount() {
		return 2;
	}
}
