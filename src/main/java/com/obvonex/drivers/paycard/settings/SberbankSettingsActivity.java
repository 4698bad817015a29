/*
 * Edits the connection for a card terminal: a Port spinner choosing TCP/IP or USB, and a device
 * row whose address is an IP:port pair or a hex VID:PID pair depending on that port. onCreate
 * loads the XML settings from the intent or saved state and builds both rows. Clicking the device
 * row opens TCPSettingsActivity or USBSearchActivity according to the spinner, and
 * onActivityResult puts the picked address into the row. getResultData writes the rows back in
 * list order, spinner first, and serializes the settings for saved state and for the result on
 * back press. devicePort ties the row's address to the port it was built for.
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

public class SberbankSettingsActivity extends ListActivity {

    private static final int RESULT_DEVICE = 1;
    /**
     * Kept as a field because the click, result and save paths all read its current value.
     */
    private OptionItemSpinner spinnerPort;
    private List<OptionItem> options = null;
	private DeviceSettings settings = new DeviceSettings();
	private OptionItemArrayAdapter optionsAdapter;
	public static final String EXTRA_SETTINGS = "EXTRA_SETTINGS";
	/**
	 * Position of the device row that started a picker, so onActivityResult updates that row.
	 */
	private int selectDeviceIndex = 0;
	// Port that the device row's address was built for.
	private String devicePort = null;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this,"paycard_hold", "anim"));
        setContentView(res.get(this, "paycard_sberbank_settings_layout", "layout"));
		if (savedInstanceState == null) {
		    Bundle extras = getIntent().getExtras();
		    if(extras != null) {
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
        String [] values = new String[2];
        String [] strings = new String[2];

        values[0] = "TCPIP"; // TCPIP
        values[1] = "USB"; // USB
        strings[0] = "TCP/IP";
        strings[1] = "USB";
        spinnerPort = new OptionItemSpinner("Port", "Порт", "Способ связи");
        spinnerPort.setValues(strings, values);
        spinnerPort.setPrompt("Выберите порт");
        // With no stored Port nothing matches, so the first entry, TCPIP, stays selected while
        // devicePort stays null. The device address is then not written until a device is picked.
        spinnerPort.setValueAsString(settings.get("Port"));
        options.add(spinnerPort);
        
        OptionItemDevice devItem = new OptionItemDevice("MACAddress", "Устройство", "");
        
        String cmdPort = settings.get("Port");
        // Recorded so getResultData can tell whether the row's address still matches the spinner
        // after the user switches port.
        devicePort = cmdPort;
        if (cmdPort != null) {
	        if (cmdPort.equals("TCPIP")) {
	        	// The TCP/IP address is shown as the stored IPAddress and IPPort joined with a
	        	// colon.
	        	devItem.setDeviceAddr(settings.get("IPAddress") + ":" + settings.get("IPPort"));
	        	devItem.setDeviceName(settings.get("DeviceName"));
	        } else {		    
		        if (cmdPort.equals("USB")) {
		            int pid, vid;
		            devItem.setDeviceName(settings.get("DeviceName"));
		        	try {
			        	vid = Integer.parseInt(settings.get("Vid"));
			        	pid = Integer.parseInt(settings.get("Pid"));
			        	// Decimal Vid and Pid are shown as hex, so 1234 and 5 give 04D2:0005. A
			        	// missing or non-numeric value leaves the address empty.
			        	devItem.setDeviceAddr(String.format("%04X:%04X", vid, pid));
		        	} catch(NumberFormatException e) {
		        		devItem.setDeviceAddr("");
		        	}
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
			return null;
		}

		for (int i=0; i<options.size(); i++) {
			OptionItem opt = options.get(i);
			if (opt.type == OptionItem.itemType.itDevice) {
				OptionItemDevice optDev = (OptionItemDevice)opt;
				// An address built for a port other than the spinner's current value is not
				// written. Any value other than TCPIP is parsed as VID:PID.
				if (!spinnerPort.getValueAsString().equals(devicePort)) {
					// The stored address is kept.
				} else if(spinnerPort.getValueAsString().equals("TCPIP")) {
					// An address of the form host:port splits into IPAddress and IPPort. Any other
					// number of parts writes neither key.
					String[] ipport = optDev.getDeviceAddr().split(":");
					if (ipport.length == 2) {
						settings.add("IPAddress", ipport[0]);
						settings.add("IPPort", ipport[1]);
					}
				} else {
					// Parsed from hex back to decimal, so 04D2:0005 is stored as Vid 1234, Pid 5.
					// Both parts must parse before either key is written.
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
				}
				// DeviceName is written even when the address is skipped, and after a TCP/IP pick
				// it is empty.
				settings.add("DeviceName", optDev.getDeviceName());
			} else {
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
		    	 Intent devSelectActivity = null;
		    	 // The picker is chosen by the spinner's current value, not by devicePort. Any
		    	 // other value opens nothing.
		    	 switch(spinnerPort.getValueAsString()) {
		    	 	case "USB":
		    	 		devSelectActivity = new Intent(this, USBSearchActivity.class);
		    	 		break;
		    	 	case "TCPIP":
		    	 		devSelectActivity = new Intent(this, TCPSettingsActivity.class);
		    	 		// Prefilled from settings as loaded or as last written by getResultData,
		    	 		// not from the row's displayed address.
		    	 		devSelectActivity.putExtra("EXTRA_ADDRESS", settings.get("IPAddress"));
		    	 		devSelectActivity.putExtra("EXTRA_PORT", settings.get("IPPort"));
		    	 		break;
		    	 	default:
		    	 }
		    	 if (devSelectActivity != null) {
		    		 startActivityForResult(devSelectActivity, RESULT_DEVICE);
		    	 }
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
		    	  if(spinnerPort.getValueAsString().equals("USB")) {
		    		  optDev.setDeviceAddr(extras.getString("EXTRA_VID") + ":" + extras.getString("EXTRA_PID"));
		    		  optDev.setDeviceName(extras.getString("EXTRA_NAME"));
		    		  // Updating devicePort marks the new address as built for this port, so
		    		  // getResultData will write it.
		    		  devicePort = spinnerPort.getValueAsString();
		    	  } else if(spinnerPort.getValueAsString().equals("TCPIP")) {
		    		  optDev.setDeviceAddr(extras.getString("EXTRA_ADDRESS") + ":" + extras.getString("EXTRA_PORT"));
		    		  optDev.setDeviceName("");
		    		  devicePort = spinnerPort.getValueAsString();
		    	  }
	    	  }
	          // Redraws the list so the device row shows the picked address.
	          optionsAdapter.notifyDataSetChanged();
	      }
	    }
	  }
}
