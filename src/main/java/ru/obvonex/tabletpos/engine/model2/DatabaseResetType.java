/*
 * Enum of the scopes a database reset can cover, each with a short display name and a longer
 * extended name read from string resources by loadLocalizedNames. Both names are null until that
 * method runs. toString returns the short name, which is what lists show.
 */
package ru.obvonex.tabletpos.engine.model2;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Перечисление имен типов "сброса" БД
 */
public enum DatabaseResetType {
	// сброс всех данных, включая настройки
	ALL,
	// сброс данных, не затрагивая настройки
	COMMODITIES_AND_DOCUMENTS,
	// сброс настроек
	SETTINGS;


	/**
	 * Backs getDisplayName and setDisplayName.
	 */
	private String title;
	private String extendedName;


	/**
	 * Инициализация списочных настроек из локализации
	 */
	public static void loadLocalizedNames(Resources resources) {
		COMMODITIES_AND_DOCUMENTS.setDisplayName(resources.getString(R.string.database_reset_type_e_commodities_and_documents));
		COMMODITIES_AND_DOCUMENTS.setExtendedName(resources.getString(R.string.database_reset_type_e_commodities_and_documents_extended_name));
		SETTINGS.setDisplayName(          resources.getString(R.string.database_reset_type_e_settings));
		SETTINGS.setExtendedName(        resources.getString(R.string.database_reset_type_e_settings_extended_name));
		ALL.setDisplayName(                   resources.getString(R.string.database_reset_type_e_all));
		ALL.setExtendedName(                resources.getString(R.string.database_reset_type_e_all_extended_name));
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	public String getDisplayName() { return title; }

	public String getExtendedName() { return extendedName; }

	private void setDisplayName(String value) {
		title = value;
	}

	private void setExtendedName(String value) {
		extendedName = value;
	}

}
