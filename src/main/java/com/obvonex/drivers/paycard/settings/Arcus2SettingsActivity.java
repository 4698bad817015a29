/*
 * Edits the device entry of a settings set and returns the settings as XML. onCreate loads the XML
 * from the intent or the saved state and turns Port, DeviceName, Vid and Pid into a single device
 * option. Clicking that option opens USBSearchActivity, whose result rewrites the option and
 * refreshes the list. getResultData turns the option back into Vid, Pid and DeviceName entries and
 * serializes the settings, both on Back with RESULT_OK and when instance state is saved.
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

public class Arcus2SettingsActivity extends ListActivity {

	//Входные (EXTRA_SETTINGS) и выходные (EXTRA_SETTINGS) данные

	public final static String EXTRA_SETTINGS= "EXTRA_SETTINGS";

	/**
	 * Request code for the USB search; onActivityResult reacts only to this code.
	 */
	private static final int RESULT_DEVICE = 1;

	private List<OptionItem> options = null;
	private OptionItemArrayAdapter optionsAdapter;
	private DeviceSettings settings = new DeviceSettings();

	/**
	 * Position of the device option that started the search; onActivityResult casts the item at
	 * this index back to OptionItemDevice.
	 */
	private int selectDeviceIndex=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition( res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));  

		setContentView( res.get(this, "paycard_arcus2_settings_layout", "layout"));

		if (savedInstanceState == null) {
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				settings.fromXML(extras.getString(EXTRA_SETTINGS));
			}
		}else{
			settings.fromXML(savedInstanceState.getString(EXTRA_SETTINGS));
		}

		createOptionsAdapter();

		optionsAdapter= new OptionItemArrayAdapter(this, options);
		this.setListAdapter(optionsAdapter);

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

		OptionItemDevice device = new OptionItemDevice("MACAddress", "Устройство", "");

		// Only Port "USB" fills in name and address. Any other non-null Port leaves the device
		// fields as the constructor set them, and a missing Port shows the "not selected" label
		// with an empty address.
		String port_str = settings.get("Port");
		if (port_str != null) {

			if (port_str.equals("USB")){
				device.setDeviceName(settings.get("DeviceName"));
				try {
					int vid= Integer.parseInt(settings.get("Vid"));
					int pid= Integer.parseInt(settings.get("Pid"));
					// Vid and Pid are stored as decimal strings and shown as four hex digits each:
					// Vid "1027" and Pid "24577" become "0403:6001".
					device.setDeviceAddr(String.format("%04X:%04X",vid,pid));
				} catch (NumberFormatException  e) {
					device.setDeviceAddr("");
				}
			}

		}else{
			device.setDeviceAddr("");
			device.setDeviceName("Не выбрано");
		}

		options.add(device);

	}

	//получение данных в DeviceSettings
	private String getResultData(){
		if (options==null) return null;

		for (int i=0; i < options.size(); i++) {
			OptionItem item=options.get(i);

			// Ordinary options are stored under their own name, while the device option is split
			// into Vid, Pid and DeviceName.
			if (item.type!=OptionItem.itemType.itDevice){
				settings.add(item.getName(), item.getValueAsString());
			}else{
				OptionItemDevice device= (OptionItemDevice)item;

				// Reverses the display format: "0403:6001" is split and parsed as hex into 1027
				// and 24577, then stored as decimal strings. An empty or malformed address yields
				// no Vid or Pid entries in this pass, but DeviceName is still written.
				String s[]=device.getDeviceAddr().split(":");
				if (s.length==2){
					try {
						int vid=Integer.parseInt(s[0],16);
						int pid=Integer.parseInt(s[1],16);
						settings.add("Vid", String.valueOf(vid));
						settings.add("Pid", String.valueOf(pid));
					} catch (Exception e) {
					}
				}

				settings.add("DeviceName", device.getDeviceName());
			}
		}

		return settings.toXML();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (l==this.getListView()){ 
			OptionItem item= options.get(position);

			switch (item.type) {
			case itDevice:	

				// Saved so that the result handler knows which option to update.
				selectDeviceIndex= position;
				startActivityForResult( new Intent(this, USBSearchActivity.class), RESULT_DEVICE);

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


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled searches and other request codes leave the option unchanged.
		if (requestCode==RESULT_DEVICE && resultCode==RESULT_OK){
			OptionItemDevice device= (OptionItemDevice)options.get(selectDeviceIndex);


			Bundle extras= data.getExtras();
			if (extras!=null){

				// The address is joined from the VID and PID extras with a colon, and
				// getResultData later parses both halves as hex.
				device.setDeviceAddr(extras.getString("EXTRA_VID")+":"+extras.getString("EXTRA_PID"));
				device.setDeviceName(extras.getString("EXTRA_NAME"));
			}



			// Redraws the list so the new name and address appear; this also runs when the result
			// carried no extras.
			optionsAdapter.notifyDataSetChanged();
		}

	}

}
