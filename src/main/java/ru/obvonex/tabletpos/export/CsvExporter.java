/*
 * Writes rows as semicolon-terminated cells, one line per row.
 */
package ru.obvonex.tabletpos.export;

import java.util.List;

public class CsvExporter implements ReportFormatter {

	@Override
	public String format(List<ReportRow> rows) {
		StringBuilder builder = new StringBuilder();
		
		for (ReportRow row : rows) {
			for (Cell cell : row.getCells()) {
				// Semicolons and line breaks inside a cell are replaced with characters 164 and
				// 166, so cell text cannot split a cell or a row.
				String text = cell.getText().replace(';', (char) 164).replace("\r\n", (char) 166 + "").replace("\n", (char) 166 + "").replace("\r", (char) 166 + "");
				builder.append(text);
				builder.append(";");
			}
			builder.append("\n");
		}
		
		String result = builder.toString();
		
		return result;
	}
}
