/*
 * Holds one name filter text for the resend-document list, reading it from AppSettings with an
 * empty default and writing it back under the same key.
 */
package ru.obvonex.tabletpos.engine.filter;

import ru.obvonex.tabletpos.engine.AppSettings;

public class ResendDocFilter {

	private String name;

	public ResendDocFilter() {
		this.name = "";
	}

	public void load(final AppSettings params) {
		name = params.getNamedParamOrDefault("_egais_resend_doc_list_a_filterByName", "");
	}

	public void save(final AppSettings params) {
		params.setNamedParam("_egais_resend_doc_list_a_filterByName", name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
