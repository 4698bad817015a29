/*
 * Edits one setting, ModemMode, which chooses how payments reach processing through a two-value
 * spinner. Settings are carried in and out as XML under EXTRA_SETTINGS. onCreate loads the XML
 * from the intent, or from saved state after recreation, and builds the spinner row. getResultData
 * writes each row's value back under its name and serializes the settings, both for saved state
 * and for the result set on back press.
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

public class SberbankFPrintPaySettingsActivity extends ListActivity {

	private List<OptionItem> options = null;
	private DeviceSettings settings = new DeviceSettings();
	public static final String EXTRA_SETTINGS = "EXTRA_SETTINGS";

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this,"paycard_hold", "anim"));
        setContentView(res.get(this, "paycard_sberbank_fprintpay_settings_layout", "layout"));
		// A null bundle means a fresh start, so the intent's XML is used; otherwise the saved XML
		// keeps edits made before recreation.
		if (savedInstanceState == null) {
		    Bundle extras = getIntent().getExtras();
		    if(extras != null) {
		    	settings.fromXML(extras.getString(EXTRA_SETTINGS));
		    }
		} else {
			settings.fromXML(savedInstanceState.getString(EXTRA_SETTINGS));
		}

		createOptionsAdapter();

        setListAdapter(new OptionItemArrayAdapter(this, options));
     }
    
   
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_SETTINGS, getResultData());
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra(EXTRA_SETTINGS, getResultData());
		setResult(RESULT_OK,i);
		super.onBackPressed();
	}

 
	private void createOptionsAdapter() {
		options = new ArrayList<OptionItem>();
 		OptionItemSpinner spinnerMode;
        String [] values = new String[2];
        String [] strings = new String[2];

        values[0] = String.valueOf(0);
        values[1] = String.valueOf(1);
        strings[0] = "Средствами мобильного устройства";
        strings[1] = "Модем ККМ";
        spinnerMode = new OptionItemSpinner("ModemMode", "Способ связи с процессингом", "");
        spinnerMode.setValues(strings, values);
        spinnerMode.setPrompt("Выберите протокол АС");
        // A stored value other than "0" or "1", or a missing one, matches no entry and leaves the
        // first entry selected, so "0" is written back on save.
        spinnerMode.setValueAsString(settings.get("ModemMode"));
        options.add(spinnerMode);
	}

		
	private String getResultData() {
		// Запись параметров
		if (options == null) {
			return null;
		}

		for (int i=0; i<options.size(); i++) {
			OptionItem opt = options.get(i);
			{
				// Each row is saved under its option name, here ModemMode.
				settings.add(opt.getName(), opt.getValueAsString());
			}
		}
		return settings.toXML();
	}
	
	 @Override
	 protected void onListItemClick(ListView l, View v, int position, long id) {
	     if (l == getListView()) {
		     OptionItem o = options.get(position);
		     // Spinner rows need no click handling here, and no row on this screen opens another
		     // activity.
		     switch(o.type) {
		     case itSpinner:
		    	 break;
		     }
	     }
	 }
	 
}
