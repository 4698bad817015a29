/*
 * Lets the user edit a terminal ID and pick a USB device for a card terminal. Settings come in and
 * go back out as an XML string under EXTRA_SETTINGS. onCreate loads that XML from the launching
 * intent, or from saved state after the activity is recreated, and builds one option row per
 * edited setting. Clicking the device row opens USBSearchActivity, and its result updates that
 * row. getResultData writes the rows back into the same settings object and serializes it, both
 * for saved state and for the result sent on back press.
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

public class InpasSettingsActivity extends ListActivity {

    private static final int RESULT_DEVICE = 1;
	private List<OptionItem> options = null;
	private DeviceSettings settings = new DeviceSettings();
	private OptionItemArrayAdapter optionsAdapter;
	public static final String EXTRA_SETTINGS = "EXTRA_SETTINGS";
	/**
	 * Position of the device row that started the device picker, so onActivityResult updates that
	 * same row.
	 */
	private int selectDeviceIndex = 0;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this,"paycard_hold", "anim"));
        setContentView(res.get(this, "paycard_inpas_settings_layout", "layout"));
		// A non-null bundle means the activity is being recreated, so the saved XML, which holds
		// the edits made so far, takes priority over the intent extras.
		if (savedInstanceState == null) {
		    Bundle extras = getIntent().getExtras();
		    if (extras != null) {
		    	settings.fromXML(extras.getString(EXTRA_SETTINGS));
		    }
		} else {
			settings.fromXML(savedInstanceState.getString(EXTRA_SETTINGS));
		}

		createOptionsAdapter();
 		optionsAdapter = new OptionItemArrayAdapter(this, options);
        setListAdapter(optionsAdapter);
     }
    
   
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// never receives it.
		i.putExtra(EXTRA_SETTINGS, getResultData());
		setResult(RESULT_OK,i);
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_SETTINGS, getResultData());
	}

 
	private void createOptionsAdapter() {
		options = new ArrayList<OptionItem>();
 
		OptionItemNumericEdit item;
        item = new OptionItemNumericEdit("TerminalID", "Идентификатор терминала", "");
        item.setValueAsString(settings.get("TerminalID"));
        options.add(item);
        
        OptionItemDevice devItem = new OptionItemDevice("MACAddress", "Устройство", "");
        
        // Vid and Pid are stored as decimal strings but shown as four hex digits each. For
        // example, Vid 1234 and Pid 5 give 04D2:0005. A missing or non-numeric value makes
        // parseInt throw and leaves the address empty. A Port other than USB leaves the row's
        // address and name unset.
        String cmdPort = settings.get("Port");
        if (cmdPort != null) {
	        if (cmdPort.equals("USB")) {
	            int pid, vid;
	            String devName = settings.get("DeviceName");
	            if (devName != null) {
	            	devItem.setDeviceName(devName);
	            }
	        	try {
		        	vid = Integer.parseInt(settings.get("Vid"));
		        	pid = Integer.parseInt(settings.get("Pid"));
		        	devItem.setDeviceAddr(String.format("%04X:%04X", vid, pid));
	        	} catch(NumberFormatException e) {
	        		devItem.setDeviceAddr("");
	        	}
	        }
        } else {
    		devItem.setDeviceAddr("");
    		devItem.setDeviceName("Не выбрано");
        }
        options.add(devItem);        
	}
	
		
	private String getResultData() {
		// Запись параметров
		if (options == null) {
			// Null when the rows have not been built yet, so there is nothing to write.
			return null;
		}

		for (int i=0; i<options.size(); i++) {
			OptionItem opt = options.get(i);
			if (opt.type == OptionItem.itemType.itDevice) {
				OptionItemDevice optDev = (OptionItemDevice)opt;
				// Reverses the display format: 04D2:0005 splits into two hex parts and is stored
				// as Vid 1234, Pid 5. An empty address splits into one part, so Vid and Pid keep
				// the values loaded in onCreate.
				String[] vidpid = optDev.getDeviceAddr().split(":");
				if (vidpid.length == 2) {
					try {
						int vid = Integer.parseInt(vidpid[0], 16);
						int pid = Integer.parseInt(vidpid[1], 16);
						settings.add("Vid", String.valueOf(vid));
						settings.add("Pid", String.valueOf(pid));
					} catch (Exception e) {
						
					}
				}
				settings.add("DeviceName", optDev.getDeviceName());
			} else {
				// Every other row, such as TerminalID, is stored under its own option name.
				settings.add(opt.getName(), opt.getValueAsString());
			}
		}
		
		return settings.toXML();
	}
	
	 @Override
	 protected void onListItemClick(ListView l, View v, int position, long id) {
	     if (l == getListView()) {
		     OptionItem o = options.get(position);
		     switch(o.type) {
		     case itDevice:
		    	 selectDeviceIndex = position;
		    	 Intent devSelectActivity = new Intent(this, USBSearchActivity.class);
			     startActivityForResult(devSelectActivity, RESULT_DEVICE);
		    	 break;
		     }
	     }
	 }
	 
	 @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == RESULT_DEVICE) {
	      if(resultCode == RESULT_OK){
	    	  OptionItemDevice optDev = (OptionItemDevice) options.get(selectDeviceIndex);
	    	  Bundle extras = data.getExtras();
	    	  if (extras != null) {
		    	  // The picker's VID and PID strings are joined with a colon, and getResultData
		    	  // later parses them as hex.
		    	  optDev.setDeviceAddr(extras.getString("EXTRA_VID") + ":" + extras.getString("EXTRA_PID"));
		    	  optDev.setDeviceName(extras.getString("EXTRA_NAME"));
	    	  }
	          // Redraws the list so the device row shows the new address and name.
	          optionsAdapter.notifyDataSetChanged();
	      }
	    }
	  }
	 
}
