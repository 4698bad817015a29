/*
 * Holds the organisation list's name and inn filter texts and keeps each in AppSettings under its
 * own fixed key; load uses an empty string for either value that is not stored, and save writes
 * both back as they are.
 */
package ru.obvonex.tabletpos.engine.filter;

import ru.obvonex.tabletpos.engine.AppSettings;

public class OrgInfoFilter {

	private String name;
	private String inn;

	public OrgInfoFilter() {
		this.name = "";
		this.inn = "";
	}

	public void load(final AppSettings params)
	{
		name = params.getNamedParamOrDefault("_egais_orginfo_list_a_filterByName", "");
		inn = params.getNamedParamOrDefault("_egais_orginfo_list_a_filterByInn", "");
	}

	public void save(final AppSettings params)
	{
		params.setNamedParam("_egais_orginfo_list_a_filterByName", name);
		params.setNamedParam("_egais_orginfo_list_a_filterByInn", inn);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInn() {
		return inn;
	}

	public void setInn(String inn) {
		this.inn = inn;
	}

}
