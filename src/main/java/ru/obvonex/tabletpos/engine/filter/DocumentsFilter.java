/*
 * Holds the date period and the set of document types chosen for the documents list, persists them
 * in AppSettings, and turns them into a DocumentsReportRequest. load and save use the same period
 * logic as the other interval filters, with the type list stored as one AbbreviationUtils string.
 * buildRequest reads whatever state load or the setters left, and fills only the request fields
 * that have usable values.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.service.DocumentsReportRequest;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog.DatePeriod;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.AbbreviationUtils;

public class DocumentsFilter {

	private DateIntervalFilter interval;
	private List<DocType> documentTypes;

	public DocumentsFilter() {
		this.interval = new DateIntervalFilter();
		this.documentTypes = new ArrayList<DocType>();
	}

	/**
	 * Builds a fresh request on each call and leaves the filter's own fields untouched.
	 */
	public DocumentsReportRequest buildRequest()
	{
		DocumentsReportRequest req = new DocumentsReportRequest();

		// The period is set only when both ends are known. Otherwise req.openDate is left unset.
		if (interval != null && interval.getDateFrom() != null && interval.getDateTo() != null) {
			req.openDate = ValueFactory.pair(interval.getDateFrom(), interval.getDateTo());
		}

		// A null or empty type list leaves req.type unset rather than sending an empty list.
		if (documentTypes != null && !documentTypes.isEmpty()) {
			req.type = ValueFactory.listValue(MoneyFormatter.enumNames(documentTypes));
		}

		return req;
	}

	public void load(final AppSettings params)
	{
		Long n = params.getNamedLong("_documents_f_intervalType");
		// No value or an ordinal outside the enum range falls back to CURRENT_DAY; values are
		// stored by ordinal, so reordering DatePeriod changes what saved settings mean.
		if (n != null && n >=0 && n < DatePeriod.values().length) {
			interval.setIntervalType(DatePeriod.values()[n.intValue()]);
		} else {
			interval.setIntervalType(DatePeriod.CURRENT_DAY);
		}

		if (interval.getIntervalType() == DatePeriod.CUSTOM_DATE) {
			Long n1 = params.getNamedLong("_documents_f_dateFrom");
			Long n2 = params.getNamedLong("_documents_f_dateTo");
			// A strictly later end date is required; equal or reversed stored dates reset the type
			// to CURRENT_DAY.
			if (n1 != null && n2 != null && n2 > n1) {
				interval.setCustomInterval(new Date(n1), new Date(n2));
			} else {
				interval.setIntervalType(DatePeriod.CURRENT_DAY);
			}
		}

		final String types = params.getNamedParam("_documents_f_types");
		if (types != null) {
			// A stored string replaces the field with the parsed list, while the else branch
			// clears and refills the current list in place, so a list passed to setDocumentTypes
			// is changed by it.
			documentTypes = AbbreviationUtils.parseEnumList(DocType.class, types);
		} else {
			documentTypes.clear();
			documentTypes.addAll(Arrays.asList(DocType.values()));
		}
	}

	public void save(final AppSettings params)
	{
		params.setNamedInt("_documents_f_intervalType", interval.getIntervalType().ordinal());
		if (interval.getIntervalType() == DatePeriod.CUSTOM_DATE) {
			params.setNamedLong("_documents_f_dateFrom", interval.getDateFrom().getTime());
			params.setNamedLong("_documents_f_dateTo", interval.getDateTo().getTime());
		}
		params.setNamedParam("_documents_f_types", AbbreviationUtils.enumListToString(documentTypes));
	}

	public DateIntervalFilter getInterval() {
		return interval;
	}

	public void setInterval(DateIntervalFilter interval) {
		this.interval = interval;
	}

	public List<DocType> getDocumentTypes() {
		return documentTypes;
	}

	public void setDocumentTypes(List<DocType> issuedTypes) {
		this.documentTypes = issuedTypes;
	}


}
