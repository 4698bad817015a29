/*
 * Holds export settings: a range mode with optional start and end dates, a backup file path and a
 * backup on/off flag, all persisted in AppSettings. load maps the stored mode ordinal back to
 * ExportRange, then either resets the range or restores its dates, and supplies defaults for the
 * path and the flag when none are stored. save writes the dates only in DATE_INTERVAL mode.
 */
package ru.obvonex.tabletpos.engine.filter;

import android.os.Environment;

import java.io.File;
import java.util.Date;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.exchange.ExportRange;

public class ExportFilter {

	private ExchangeDateFilter exportRange;
	private String backupPath = null;
	private boolean backupDb;

	public ExportFilter()
	{
		this.exportRange = new ExchangeDateFilter();
	}

	public void load(final AppSettings params)
	{
		Long n = params.getNamedLong("_exchv_f_exportRangeType");
		// No value or an out-of-range ordinal falls back to LAST_SESSION.
		if (n != null && n >=0 && n < ExportRange.values().length) {
			exportRange.setMode(ExportRange.values()[n.intValue()]);
		} else {
			exportRange.setMode(ExportRange.LAST_SESSION);
		}

		switch (exportRange.getMode()) {
			case LAST_SESSION:
			case CURRENT_SESSION:
			case ALL:
				exportRange.reset();
				break;

			case DATE_INTERVAL: {
				Long n1 = params.getNamedLong("_exchv_f_exportRangeFrom");
				Long n2 = params.getNamedLong("_exchv_f_exportRangeTo");
				// Unlike the report filters, equal dates are accepted here: from=1000 and to=1000
				// passes, and only to < from resets the range.
				if (n1 != null && n2 != null && n2 >= n1) {
					exportRange.setStartDate(new Date(n1));
					exportRange.setEndDate(new Date(n2));
				} else {
					exportRange.reset();
				}
		
				break;
			}
		}

		final String backupDbPath = params.getNamedParam("_exchv_p_backupDbPath");
		if (backupDbPath != null) {
			backupPath = backupDbPath;
		} else {
			// The default path is BackUp.zip directly under external storage.
			backupPath = Environment.getExternalStorageDirectory()+ File.separator + "BackUp.zip";
		}

		final String doBackupDb = params.getNamedParam("_exchv_p_doBackupDb");
		if (doBackupDb != null) {
			// Only a case-insensitive "true" gives true; save writes String.valueOf, so its own
			// output reads back the same.
			backupDb = Boolean.parseBoolean(doBackupDb);
		} else {
			backupDb = false;
		}
	}

	public void save(final AppSettings params)
	{
		params.setNamedInt("_exchv_f_exportRangeType", exportRange.getMode().ordinal());
		if (exportRange.getMode() == ExportRange.DATE_INTERVAL) {
			params.setNamedLong("_exchv_f_exportRangeFrom", exportRange.getStartDate().getTime());
			params.setNamedLong("_exchv_f_exportRangeTo", exportRange.getEndDate().getTime());
		}

		params.setNamedParam("_exchv_p_backupDbPath", backupPath);
		params.setNamedParam("_exchv_p_doBackupDb", String.valueOf(backupDb));
	}

	public ExchangeDateFilter getExportRange() {
		return exportRange;
	}

	public void setBackupPath(String path)
	{
		this.backupPath = path;
	}

	public void setBackupDb(boolean backupDb) { this.backupDb = backupDb; }

	public String getBackupPath()
	{
		return this.backupPath;
	}
	public boolean isBackupDb() { return this.backupDb; }
}
