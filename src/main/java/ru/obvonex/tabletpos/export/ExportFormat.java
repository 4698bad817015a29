package ru.obvonex.tabletpos.export;

import android.content.res.Resources;

import java.util.Locale;

import ru.obvonex.tabletpos.R;

/**
 * Формат, в котором может быть записан файл из отчёта.
 * При добавлении нового формата необходимо добавить в res/*\values\strings.xml
 * соответствующие элементы c шаблоном-именем "file_format_e_xxx_text", "file_format_e_xxx_extension" и "file_format_e_xxx_filter"
 */
public enum ExportFormat {
	/**
	 * Display name, extension and filter pattern stay null until loadLabels has run. toString,
	 * withExtension and getDottedExtension rely on it.
	 */
	CSV,
	XML,
	ATOL1;

    /**
	 * Возвращает пользовательское представление формата, в зависимости от текущей локали.
	 */
	@Override
	public String toString() {
		return getDisplayName();
	}

	public String getDisplayName() {
		return displayName;
	}

	public String withExtension(String filename) {
		String dottedExtension = getDottedExtension();
		// The check is case-sensitive. With extension csv, "report" becomes "report.csv",
		// "report.csv" stays as is, and "report.CSV" becomes "report.CSV.csv".
		if (!filename.endsWith(dottedExtension)) {
			filename = filename + dottedExtension;
		}
		return filename;
	}
	
	public String getDottedExtension() {
		// Lowercasing with Locale.US keeps the result the same on every device locale.
		return '.' + extension.toLowerCase(Locale.US);
	}

	public String getFilterPattern() {
		return filterPattern;
	}

	/**
	 * Обеспечивает исходную настройку визуальных характеристик в зависимости
	 * от текущей локали.
	 */
	public static void loadLabels(Resources resources) {
		// Labels are stored in the shared enum constants, so a later call with other resources
		// relabels every use.
		CSV.setDisplayName(resources.getString(R.string.file_format_e_csv_text));
		XML.setDisplayName(resources.getString(R.string.file_format_e_xml_text));
		ATOL1.setDisplayName(resources.getString(R.string.file_format_e_atol1_text));
		CSV.setExtension(resources.getString(R.string.file_format_e_csv_extension));
		XML.setExtension(resources.getString(R.string.file_format_e_xml_extension));
		ATOL1.setExtension(resources.getString(R.string.file_format_e_atol1_extension));
		CSV.setFilterPattern(resources.getString(R.string.file_format_e_csv_filter));
		XML.setFilterPattern(resources.getString(R.string.file_format_e_xml_filter));
		ATOL1.setFilterPattern(resources.getString(R.string.file_format_e_atol1_filter));
	}
	
	private void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	private void setExtension(String extension) {
		this.extension = extension;
	}
	
	private void setFilterPattern(String filterPattern) {
		this.filterPattern = filterPattern;
	}
	
	private String extension;
	private String filterPattern;
	private String displayName;
}
