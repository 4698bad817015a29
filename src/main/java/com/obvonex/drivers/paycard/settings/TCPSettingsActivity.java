/*
 * Edits a terminal's address and port as two rows and returns them as strings under EXTRA_ADDRESS
 * and EXTRA_PORT. Values come from the saved state after a recreation, otherwise from the
 * launching intent. On Back the current row values go back with RESULT_OK.
 */
package com.obvonex.drivers.paycard.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;

import com.obvonex.drivers.input.settings.res;

import java.util.ArrayList;
import java.util.List;

/**
 * Address and port of a terminal on TCP/IP: read from EXTRA_ADDRESS and EXTRA_PORT, returned
 * under the same keys on Back.
 */
public class TCPSettingsActivity extends ListActivity {

	private final List<OptionItem> options = new ArrayList<OptionItem>();
	private OptionItemNumericEdit address;
	private OptionItemNumericEdit port;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));
		setContentView(res.get(this, "paycard_settings_layout", "layout"));
		address = new OptionItemNumericEdit("EXTRA_ADDRESS", "IP-адрес", "Адрес терминала");
		// Reuses the numeric item class but switches its type to itEditBox, so the adapter gives
		// the address a line edit instead of a number field.
		address.type = OptionItem.itemType.itEditBox;
		port = new OptionItemNumericEdit("EXTRA_PORT", "Порт", "Порт терминала");
		Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		if (extras != null) {
			address.setValueAsString(extras.getString("EXTRA_ADDRESS"));
			// A missing key gives null, which setValueAsString stores as "".
			port.setValueAsString(extras.getString("EXTRA_PORT"));
		}
		options.add(address);
		options.add(port);
		setListAdapter(new OptionItemArrayAdapter(this, options));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("EXTRA_ADDRESS", address.getValueAsString());
		outState.putString("EXTRA_PORT", port.getValueAsString());
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("EXTRA_ADDRESS", address.getValueAsString());
		data.putExtra("EXTRA_PORT", port.getValueAsString());
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}
}
