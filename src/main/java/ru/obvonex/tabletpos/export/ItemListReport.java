/*
 * Turns a commodity cursor into report rows of name, code, quantity, price and the item's property
 * values.
 */
package ru.obvonex.tabletpos.export;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

import org.apache.commons.lang3.StringUtils;

public class ItemListReport extends ReportExporter {

	private Cursor2<Commodity> items;
	
	public ItemListReport(Context context, EngineFacade engineFacade, ExportListener listener, Cursor2<Commodity> items) {
		super(context, engineFacade, listener);
		
		this.items = items;
	}

	@Override
	protected List<ReportRow> buildRows() {
		List<ReportRow> rows = new LinkedList<>();
		
		// Rewinds the cursor, so each call to buildRows starts from the first item even if it was
		// read before.
		items.moveToBeforeFirst();
		
		while (items.hasNext()) {
			ReportRow row = new ReportRow();
			
			Commodity item = items.next();
			
			row.addText(item.getName());
			
			row.addText(item.getCode());

			row.addNumber(MoneyFormatter.formatPlainInteger(item.getQuantity()));
			
			row.addNumber(MoneyFormatter.formatPlainQuantity(item.getPrice()));

			Long guid = item.getId();
			String[] values = CommodityManager.getPropertyValues(guid);
			// Property values are joined with ';' into one text cell; CsvExporter later replaces
			// those semicolons, so they stay inside a single CSV cell.
			String allValues = StringUtils.join(values, ";");
			row.addText(allValues);
			
			rows.add(row);
		}
		
		return rows;
	}
}
