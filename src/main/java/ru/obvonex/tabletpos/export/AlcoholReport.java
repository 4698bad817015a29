/*
 * Builds an alcohol sales report from ledger records between two dates, exports it as Excel XML
 * and opens it with an external viewer. buildRows walks the ledger cursor, adding one row per
 * record and, whenever the formatted day changes and after the last record, a block of subtotal
 * rows for that day; the per-day maps and running sum are cleared between days. The XML is
 * assembled from a header template filled with store details, the worksheet rows and a footer
 * template, and zipToCache runs the export in the background and journals the outcome.
 */
package ru.obvonex.tabletpos.export;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model.ledger.LedgerRecord;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.export.Cell.CellType;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.ResourceReader;
import ru.evotor.utils.StringHelper;

import org.apache.commons.lang3.ObjectUtils;

public class AlcoholReport extends ReportExporter {
	private Date startDate;
	private Date endDate;

	public AlcoholReport(Context context, EngineFacade engineFacade, ExportListener listener, Date startDate, Date endDate) {
		super(context, engineFacade, listener);
		// Dates are cloned so later changes to the caller's Date objects do not shift the report
		// period.
		this.startDate = ObjectUtils.clone(startDate);
		this.endDate = ObjectUtils.clone(endDate);

		// Clears the inherited formatter map so XML is the only format offered.
		formatters.clear();
		formatters.put(ExportFormat.XML, new DocumentWriter());
	}
	
	@Override
	protected List<ReportRow> buildRows() {
		List<ReportRow> rowList = new ArrayList<>();
		Map<String, Subtotal> bySubtotalName = new HashMap<>();
		Map<Long, Subtotal> bySubtotalCode = new HashMap<>();
		int rowNumber = 0;
		Cursor2<LedgerRecord> cursor = null;
		BigDecimal totalSum = BigDecimal.ZERO;

		try {
			cursor = dataSource.queryLedger(startDate, endDate);

			String prevDateCaption = null;
			
			// With no records the loop is skipped, but the final subtotal call still adds one
			// total row showing zero.
			while (cursor.hasNext()) {
				LedgerRecord entry = cursor.next();
				// Counts records across all days, so numbering does not restart with each day.
				++rowNumber;

				String dateCaption = DateUtils.formatDate(entry.date, "dd.MM.yyyy");
				// Days are compared as dd.MM.yyyy strings, so one day's subtotals are written just
				// before the first record of the next; a null prevDateCaption skips this for the
				// very first record.
				if (prevDateCaption != null && !prevDateCaption.equals(dateCaption)) {
					//итоги за день
					addSubtotalRows(rowList, bySubtotalName, bySubtotalCode, totalSum);
					bySubtotalName.clear();
					bySubtotalCode.clear();
					totalSum = BigDecimal.ZERO;
				}
				//Добавляем строку
				totalSum = addRecord(rowList, bySubtotalName, bySubtotalCode, totalSum, rowNumber, entry);

				prevDateCaption = DateUtils.formatDate(entry.date, "dd.MM.yyyy");			}
			
			//итоги за день
			addSubtotalRows(rowList, bySubtotalName, bySubtotalCode, totalSum);
		} finally {
			// Closes the cursor even if the query or a row build throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		return rowList;
	}

	/**
	 * Appends one record row (number, date, name, code, count, unit price, sum), feeds both
	 * subtotal maps and returns the running sum plus this record's total, e.g. a running 100 and a
	 * record of 50 return 150.
	 */
	private BigDecimal addRecord(List<ReportRow> rowList,
			Map<String, Subtotal> bySubtotalName,
			Map<Long, Subtotal> bySubtotalCode, BigDecimal totalSum, int no,
			LedgerRecord entry) {
		ReportRow row = new ReportRow();
		rowList.add(row);
		row.setHeader(Boolean.TRUE);
		row.addCell(Integer.toString(no), CellType.NUMBER,
				"sRightTopAllBorders");
		row.addCell(formatDate(entry.date));
		row.addCell(entry.name, CellType.STRING, "sLeftTopAllBorders");
		row.addCell(entry.code, CellType.STRING, "sLeftTopAllBorders");
		row.addCell(String.valueOf(entry.count), CellType.NUMBER, "sRightTopAllBorders");
		row.addCell(MoneyFormatter.formatPlainQuantityAltTwo(entry.unitPrice), CellType.NUMBER,
				"sRightTopAllBorders");
		row.addCell(String.valueOf(entry.totalSum), CellType.NUMBER, "sRightTopAllBorders");

		totalSum = totalSum.add(entry.totalSum);

		// bySubtotalName is keyed by the record's code and bySubtotalCode by its count.
		addToSubtotal(bySubtotalName, entry.code, entry);
		addToSubtotal(bySubtotalCode, entry.count, entry);
		return totalSum;
	}
	
	/**
	 * Accumulates a total for one key; the constructor's third argument is the starting total.
	 */
	private static class Subtotal {
		public String name;
		public long code;
		public BigDecimal total;

		public Subtotal(String name, long code, BigDecimal quantity) {
			this.name = name;
			this.code = code;
			this.total = quantity;
		}
		
		public void addAmount(BigDecimal amount) {
			total = total.add(amount);
		}
	}
	
	/**
	 * The first record for a key creates a Subtotal seeded with its code, count and sum; later
	 * records only add their sum, so name and code stay those of the first record.
	 */
	private <T> void addToSubtotal(Map<T, Subtotal> subtotals, T key, LedgerRecord doc) {
		if (subtotals.containsKey(key)) {
			Subtotal subtotal = subtotals.get(key);
			subtotal.addAmount(doc.totalSum);
		} else {
			Subtotal subtotal = new Subtotal(doc.code, doc.count, doc.totalSum);
			subtotals.put(key, subtotal);
		}
	}
	
	/**
	 * Writes the filled header, the worksheet built from the rows, then the raw footer template,
	 * in that order.
	 */
	private class DocumentWriter extends ExcelXmlFormatter {

		@Override
		public String format(List<ReportRow> rows) {
			StringBuilder result = new StringBuilder();
			String header = loadStrings();
			result.append(header);
			String body = buildWorksheetXml(rows);
			result.append(body);
			String footer = ResourceReader.readRawText(context, R.raw.xls_footer);
			result.append(footer);
			return result.toString();
		}


	}
	
	/**
	 * Emits for the day just ended one row per bySubtotalCode entry, then one per bySubtotalName
	 * entry, then a row with the day's sum; each label spans 5 columns with the amount in the next
	 * cell.
	 */
	private void addSubtotalRows(List<ReportRow> rowList,
			Map<String, Subtotal> bySubtotalName,
			Map<Long, Subtotal> bySubtotalCode, BigDecimal totalSum) {
		boolean firstRow = true;
		{
			// HashMap iteration order is unspecified, so subtotal rows within a block have no
			// fixed order.
			for (Subtotal subtotal : bySubtotalCode.values()) {
				String style;
				// Only the first code subtotal gets the TopBorders style string; the rest use the
				// variant without it.
				if (firstRow) {
					style = "sRightTopBoldFontRightLeftTopBorders";
					firstRow = false;
				} else {
					style = "sRightTopBoldFontRightLeftBorders";
				}
				String strCode = String.valueOf(subtotal.code);
				String strTotal = MoneyFormatter.formatPlainInteger(subtotal.total);
				ReportRow row = new ReportRow();
				rowList.add(row);
				row.setHeader(Boolean.TRUE);
				row.addCell(context.getString(R.string.alcohol_report_exporter_total_text) + " " + context.getString(R.string.alcohol_report_exporter_by_code) + " " +
						strCode, CellType.STRING,
						style, 5);
				row.addCell(strTotal, CellType.NUMBER, "sRightTopBoldFontAllBorders");
			}
		}
		for (Subtotal subtotal : bySubtotalName.values()) {
			String name = subtotal.name;
			String strTotal = MoneyFormatter.formatPlainInteger(subtotal.total);
			ReportRow row = new ReportRow();
			rowList.add(row);
			row.setHeader(Boolean.TRUE);
			row.addCell(context.getString(R.string.alcohol_report_exporter_total_text) + " " + context.getString(R.string.alcohol_report_exporter_by_name) + " " + name,
					CellType.STRING, "sRightTopBoldFontRightLeftBorders", 5);
			row.addCell(strTotal, CellType.NUMBER, "sRightTopBoldFontAllBorders");
		}

		ReportRow row = new ReportRow();
		rowList.add(row);
		row.setHeader(Boolean.TRUE);
		row.addCell(context.getString(R.string.alcohol_report_exporter_total_text) + " "  + context.getString(R.string.alcohol_report_exporter_by_count),
				CellType.STRING, "sRightTopBoldFontRightLeftBottomBorders", 5);
		row.addCell(MoneyFormatter.formatPlainInteger(totalSum), CellType.NUMBER,
				"sRightTopBoldFontAllBorders");
	}

	private Cell formatDate(Date date) {
		String dateString = "";
		if (date != null) {
			dateString = DateUtils.formatDate(date, "dd.MM.yyyy");
		}
		return new Cell(dateString, CellType.STRING, "sLeftTopAllBorders");
	}

	/**
	 * Shows progress, builds and opens the file in an AsyncTask background step, then hides
	 * progress on the UI thread and journals either an error or an opened-report event.
	 */
	public void zipToCache(final ExportFormat fmt) {
		showProgress();

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return formatContent(fmt);
			}

			@Override
			protected void onPostExecute(String result) {
				showResult(result);
			}

			protected void showResult(String message) {
				hideProgress();
				if (message != null) {
					showMessage(message);
					EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS,
							context.getString(R.string.error_open_document_template,
									context.getString(R.string.report_name_alcohol_text)));

				} else {
					EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS,
							context.getString(R.string.registered_event_open_report_template,
									context.getString(R.string.report_name_alcohol_text)));

				}
			}
		};
		task.execute();
	}
	
	/**
	 * Writes the report to the cache under base name AlcoholReport and opens it through an
	 * ACTION_VIEW intent with a content URI built from attachmentName; returns null on success or
	 * an error message when no file was written or no app can view it.
	 */
	public String formatContent(ExportFormat fmt) {
		String result = null;
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setType("application/vnd.ms-excel");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		exportFile = null;
		baseName = "AlcoholReport";
		try {
			// Any exception while writing is logged and treated as a missing file.
			exportFile = writePlainToCache(fmt);
		} catch (Exception e) {
			Log.e("TabletPOS", "", e);
		}
		if (exportFile != null) {
			intent.setData(Uri.parse("content://ru.obvonex.tabletpos.cachedfileprovider/" + attachmentName));
			// Checks for a matching activity first, since startActivity throws when none exists.
			if (!context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
					.isEmpty()) {
				context.startActivity(intent);
			} else {
				result = context.getString(R.string.error_export_open_document_activities_not_found);
			}
		} else {
			result = context.getString(R.string.error_export_open_document_can_not_create_file);
		}
		return result;
	}

	/**
	 * Reads the header template and substitutes the store name, address and INN/KPP placeholders,
	 * with missing settings becoming empty strings.
	 */
	private String loadStrings() {
		AppSettings settings = AppSettings.getInstance();
		String header = ResourceReader.readRawText(context, R.raw.alcohol_report_header);
		String orgName = StringHelper.orEmpty(settings.getStoreName());
		String orgAddress = StringHelper.orEmpty(settings.getStoreAddress());
		String inn = StringHelper.orEmpty(settings.getStoreInn());
		String kpp = StringHelper.orEmpty(settings.getStoreKpp());
		// With no KPP only the INN appears; otherwise both are joined as INN / KPP.
		String orgInnKpp= kpp.isEmpty() ? inn : String.format("%1$s / %2$s", inn, kpp);

		return header
				.replace("$$$ORG_NAME$$$", orgName)
				.replace("$$$ORG_INN_KPP$$$", orgInnKpp)
				.replace("$$$ORG_ADDRESS$$$", orgAddress);
	}
}
