/*
 * Shows an editable list of input-device settings and hands them back to the caller as an XML
 * string. The XML arrives under DEVICE_SETTINGS, either from the launching intent or, after
 * recreation, from the saved state. It is parsed into the DeviceSettings field, which seeds one
 * option item per setting. On save or Back, getResultData writes every option's current value into
 * that same field and serializes it.
 */
package com.obvonex.drivers.input.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SettingsActivity extends ListActivity {

	/**
	 * One key serves three places: the incoming intent extras, the saved-instance bundle and the
	 * result intent.
	 */
	public final static String DEVICE_SETTINGS = "INPUT_DEVICE_SETTINGS";
	private List<OptionItem> options = null;
	private OptionItemArrayAdapter optionsAdapter;
	private DeviceSettings settings = null;

	public SettingsActivity() {
		// Created here, before onCreate, so fromXML always has an object to fill even when no XML
		// was passed.
		settings = new DeviceSettings();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(
				res.get(this, "input_pull_in_from_right", "anim"),
				res.get(this, "input_hold", "anim"));
		setContentView(res.get(this, "input_settings_layout", "layout"));
		// A fresh launch reads the caller's extras, and with no extras the settings keep their
		// defaults. A recreated activity instead reads the XML that onSaveInstanceState wrote.
		if (savedInstanceState == null) {
			Bundle settingsBundle = getIntent().getExtras();
			if (settingsBundle != null)
				settings.fromXML(settingsBundle.getString(DEVICE_SETTINGS));
		} else {
			settings.fromXML(savedInstanceState.getString(DEVICE_SETTINGS));
		}
		// The options list must be built before the adapter, which is handed that list.
		createOptionsAdapter();
		optionsAdapter = new OptionItemArrayAdapter(this, options);
		setListAdapter(optionsAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the values shown on screen, not the originally loaded XML, so edits survive
		// recreation.
		outState.putString(DEVICE_SETTINGS, getResultData());
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(DEVICE_SETTINGS, getResultData());
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		this.setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	private void createOptionsAdapter() {
		options = new ArrayList<OptionItem>();

		// Тип устройства
		String[] deviceModels = { "Сканер штрихкода",
				"Ридер магнитных карт",
				"Механический ключ" };

		// Stored codes pair with the display names by position, so "0" is stored for the first
		// name.
		String[] deviceDataModels = { String.valueOf("0"),
				String.valueOf("1"), String.valueOf("2") };
		OptionItemSpinner oisModel = new OptionItemSpinner(
				"Model", "Тип устройства", "");
		oisModel.setValues(deviceModels, deviceDataModels);
		oisModel.setPrompt("Выберите тип устройства");
		oisModel.setValueAsString(settings
				.get("Model"));

		options.add(oisModel);

		// Порт устройства
		List<String> ports = new LinkedList<String>();
		// Offers /dev/input/event0 through event9, with identical labels and stored values.
		for (int i = 0; i < 10; i++)
			ports.add(String.format("/dev/input/event%d", i));
		String[] devicePorts = ports.toArray(new String[0]);

		String[] devicePortData = ports.toArray(new String[0]);
		OptionItemSpinner oisDevicePorts = new OptionItemSpinner(
				"Port", "Порт устройства", "");
		oisDevicePorts.setValues(devicePorts, devicePortData);
		oisDevicePorts.setPrompt("Выберите порт устройства");

		oisDevicePorts.setValueAsString(settings.get("Port"));
		options.add(oisDevicePorts);

		// Суффикс
		List<String> suffixMapping = new ArrayList<String>(257);
		suffixMapping.add("Нет");
		// Gives 257 entries: "Нет" at index 0, then every byte in two-digit hex. For example, i=10
		// gives "0A" and i=255 gives "FF".
		for (int i = 0; i < 256; i++)
			suffixMapping.add(String.format("%02X", i));
		String[] suffixes = suffixMapping.toArray(new String[0]);
		String[] suffixData = suffixMapping.toArray(new String[0]);
		OptionItemSpinner oisSuffixes = new OptionItemSpinner(
				"Sfx", "Суффикс", "");
		oisSuffixes.setValues(suffixes, suffixData);
		oisSuffixes.setPrompt("Нет");
		oisSuffixes.setValueAsString(settings
				.get("Sfx"));
		options.add(oisSuffixes);

		// Префикс
		OptionItemSpinner oisPrefixes = new OptionItemSpinner(
				"Pfx", "Префикс", "");
		// The prefix spinner reuses the suffix arrays, so both offer the same 257 choices.
		oisPrefixes.setValues(suffixes, suffixData);
		oisPrefixes.setPrompt("Нет");
		oisPrefixes.setValueAsString(settings
				.get("Pfx"));
		options.add(oisPrefixes);

		// Чувствительность
		OptionItemNumericEdit senseItem = new OptionItemNumericEdit(
				"Sens", "Чувствительность", "");
		senseItem.setValueAsString(settings
				.get("Sens"));
		options.add(senseItem);
	}

	private String getResultData() {
		String result = null;
		// Returns null if it runs before onCreate has built the options.
		if (options == null)
			return null;
		String optName;
		for (int i = 0; i < options.size(); i++) {
			OptionItem optitem = options.get(i);
			optName = optitem.getName();
			if (optName.equals("Sfx")
					|| optName.equals("Pfx")) {
				// The "Нет" choice is saved as an empty string for suffix and prefix, while every
				// other option is saved verbatim.
				if (optitem.getValueAsString().equals("Нет"))
					settings.set(optitem.getName(), "");
				else
					settings.set(optitem.getName(), optitem.getValueAsString());
			} else
				settings.set(optitem.getName(), optitem.getValueAsString());
		}

		result = settings.toXML();

		return result;
	}

	/**
	 * Parses into a new DeviceSettings and leaves the activity's own settings field untouched.
	 */
	DeviceSettings loadXml(String xmlString) {
		DeviceSettings result = new DeviceSettings();
		result.fromXML(xmlString);
		return result;
	}
}
