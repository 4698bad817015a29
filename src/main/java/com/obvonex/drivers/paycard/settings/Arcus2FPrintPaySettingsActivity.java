/*
 * Shows a one-item settings list for choosing how the device reaches the processing host, and
 * returns the choice as settings XML. onCreate loads the XML from the launching intent or from the
 * saved state, builds the option list and binds it to the list view. getResultData writes each
 * option's value back into the same DeviceSettings object and serializes it, both when instance
 * state is saved and when Back returns RESULT_OK.
 */
package com.obvonex.drivers.paycard.settings;

import com.obvonex.drivers.fptr.settings.DeviceSettings;
import com.obvonex.drivers.input.settings.res;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Arcus2FPrintPaySettingsActivity extends ListActivity {

	//Входные (EXTRA_SETTINGS) и выходные (EXTRA_SETTINGS) данные

	public final static String EXTRA_SETTINGS = "EXTRA_SETTINGS";

	/**
	 * Null until createOptionsAdapter runs in onCreate; getResultData returns null while it is
	 * still null.
	 */
	private List<OptionItem> options = null;
	private DeviceSettings settings = new DeviceSettings();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition( res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));  

		setContentView( res.get(this, "paycard_arcus2_fprintpay_settings_layout", "layout"));

		if (savedInstanceState == null) {
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				settings.fromXML(extras.getString(EXTRA_SETTINGS));
			}
		}else{
			settings.fromXML(savedInstanceState.getString(EXTRA_SETTINGS));
		}

		createOptionsAdapter();

		this.setListAdapter(new OptionItemArrayAdapter(this, options));

	}


	@Override
	public void onBackPressed() {
		Intent data= new Intent();
		data.putExtra(EXTRA_SETTINGS,getResultData());
		setResult(RESULT_OK,data);

		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_SETTINGS, getResultData());
	}

	private void createOptionsAdapter(){

		options = new ArrayList<OptionItem>();

		// Labels and values are parallel arrays: choosing the first label stores "0" under
		// ModemMode, and choosing the second stores "1".
		String strings[] = { "Средствами мобильного устройства", "Модем ККМ" };
		String values[] = {String.valueOf(0), String.valueOf(1)};


		OptionItemSpinner item= new OptionItemSpinner("ModemMode", "Способ связи с процессингом", "");
		item.setValues(strings,values);
		item.setPrompt("Выберите протокол АС");
		
		// Preselects the stored ModemMode value, so reopening with ModemMode "1" shows the second
		// label.
		item.setValueAsString(settings.get("ModemMode"));

		options.add(item);

	}

	private String getResultData(){
		if (options==null) return null;

		for (int i=0; i < options.size(); i++) {
			OptionItem item=options.get(i);

			// Each option is stored under its own name ("ModemMode" here) in the settings loaded
			// in onCreate, so keys without an option stay in the same object.
			settings.add(item.getName(), item.getValueAsString());
		}

		return settings.toXML();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (l==this.getListView()){ 
			OptionItem item= options.get(position);

			switch (item.type) {
			case itDevice:
				break;

			case itCheckBox:
				break;

			case itEditBox:
				break;

			case itList:
				break;

			case itNumber:
				break;

			case itSpinner:
				break;

			}

		}


	}

}
