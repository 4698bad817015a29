/*
 * Contract that lists KeyValuePair entries and tests a key against a string.
 */
package ru.obvonex.tabletpos.engine.settings;

import java.util.List;

import ru.obvonex.tabletpos.engine.model.setting.KeyValuePair;

public interface SettingsSource {

	List<KeyValuePair> getEntries();

	boolean matches(String key, String string);

}
