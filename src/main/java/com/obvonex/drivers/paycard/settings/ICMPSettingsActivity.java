/*
 * Lets the user pick the Bluetooth terminal for the card settings and hands the settings back as
 * XML. onCreate loads the XML and fills the single device row from its MACAddress and DeviceName
 * keys. A click on the row opens BluetoothSearchActivity, whose result replaces the row's address
 * and name. getResultData writes the row back into the shared DeviceSettings object, which both
 * onSaveInstanceState and onBackPressed use, so Back returns RESULT_OK with the current choice.
 */
package com.obvonex.drivers.paycard.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obvonex.drivers.fptr.settings.DeviceSettings;
import com.obvonex.drivers.input.settings.res;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the iCMP terminal: the paired Bluetooth terminal (MACAddress, DeviceName), chosen in
 * the Bluetooth search. Reads and returns the settings XML under EXTRA_SETTINGS.
 */
public class ICMPSettingsActivity extends ListActivity {

	public final static String EXTRA_SETTINGS = "EXTRA_SETTINGS";
	/**
	 * Request code that ties onActivityResult to the search screen started from onListItemClick.
	 */
	private static final int RESULT_DEVICE = 1;

	private final List<OptionItem> options = new ArrayList<OptionItem>();
	private final DeviceSettings settings = new DeviceSettings();
	private OptionItemArrayAdapter optionsAdapter;
	private OptionItemDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));
		setContentView(res.get(this, "paycard_settings_layout", "layout"));
		// The saved state is read first so that a device picked before a recreation is not
		// replaced by the caller's original XML; with neither bundle, fromXML is not called.
		Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		if (extras != null) {
			settings.fromXML(extras.getString(EXTRA_SETTINGS));
		}
		device = new OptionItemDevice("MACAddress", "Устройство", "");
		device.setDeviceAddr(settings.get("MACAddress"));
		// A missing name shows the placeholder caption; a missing address becomes "" through
		// setDeviceAddr.
		device.setDeviceName(settings.get("DeviceName") != null ? settings.get("DeviceName") : "Не выбрано");
		options.add(device);
		optionsAdapter = new OptionItemArrayAdapter(this, options);
		setListAdapter(optionsAdapter);
	}

	private String getResultData() {
		settings.add("MACAddress", device.getDeviceAddr());
		settings.add("DeviceName", device.getDeviceName());
		return settings.toXML();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_SETTINGS, getResultData());
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra(EXTRA_SETTINGS, getResultData());
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (options.get(position).type == OptionItem.itemType.itDevice) {
			startActivityForResult(new Intent(this, BluetoothSearchActivity.class), RESULT_DEVICE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search, or a result without extras, keeps the earlier choice.
		if (requestCode == RESULT_DEVICE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			device.setDeviceAddr(data.getStringExtra(BluetoothSearchActivity.EXTRA_DEVICE_ADDRESS));
			device.setDeviceName(data.getStringExtra(BluetoothSearchActivity.EXTRA_DEVICE_NAME));
			// Redraws the row so that its hint shows the new name and address.
			optionsAdapter.notifyDataSetChanged();
		}
	}
}
