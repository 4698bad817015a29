/*
 * Lists the USB devices attached to the phone and hands the chosen one back to the caller as its
 * name, vendor ID and product ID in Intent extras. onCreate builds a sectioned list around a
 * string adapter and starts a background thread for the device query. The thread posts its results
 * to the UI thread, which fills the list and stops the progress spinner. Tapping a row parses the
 * row text back into its three parts and finishes with RESULT_OK.
 */
package com.obvonex.drivers.fptr.settings;

import com.obvonex.drivers.input.settings.SeparatedListAdapter;
import com.obvonex.drivers.input.settings.res;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class USBSearchActivity extends Activity {
    // Return Intent extras
    public static final String EXTRA_DEVICE_NAME = "device_name";
    /**
     * The ID extras hold four-digit hex strings such as "0483", not integers.
     */
    public static final String EXTRA_DEVICE_VID = "device_vid";
    public static final String EXTRA_DEVICE_PID = "device_pid";

    // Member fields
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private SeparatedListAdapter mDataAdapter;

    /**
     * Sets up the device list and starts searching for USB devices.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(res.get(this, "fptr_pull_in_from_right", "anim"),
                res.get(this, "fptr_hold", "anim"));		//Анимация открытия диалогового окна
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Setup the window
        setContentView(res.get(this, "fptr_device_list", "layout"));

        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, res.get(this, "fptr_device_name", "layout"));
        mDataAdapter = new SeparatedListAdapter(this);
        mDataAdapter.addSection("Доступные устройства", mNewDevicesArrayAdapter);

        // Find and set up the ListView of devices
        ListView deviceListView = (ListView) findViewById(res.get(this, "listDevices", "id"));
        deviceListView.setAdapter(mDataAdapter);

        deviceListView.setOnItemClickListener(mDeviceClickListener);

        // Show progress and title
        setProgressBarIndeterminateVisibility(true);
        setTitle("Поиск устройств...");

        // The device query runs on this worker thread, but the adapter is changed only inside the
        // runOnUiThread block.
        new Thread(new Runnable() {
            public void run() {
                startDiscovery();
            }
        }).start();

    }

    /**
     * The on-click listener for all devices in the ListViews
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // Item text is "name\nVID:PID"
            String info = ((TextView) v).getText().toString();
            String[] s = info.split("\n");
            // Splits the row text "USB\n0483:5740" into name "USB", vid "0483" and pid "5740".
            closeActivity(s[0], s[1].split(":")[0], s[1].split(":")[1]);
        }
    };

    private void closeActivity(String name, String vid, String pid)
    {
        // Create the result Intent
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_NAME, name);
        intent.putExtra(EXTRA_DEVICE_VID, vid);
        intent.putExtra(EXTRA_DEVICE_PID, pid);

        // Set result and finish this Activity
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Lists the connected USB devices
     */
    private void startDiscovery() {
        // The map's keys are never used, so every row's name is the fixed text "USB".
        final HashMap<String, UsbDevice> deviceList = ((UsbManager) getSystemService(Context.USB_SERVICE)).getDeviceList();


        runOnUiThread(new Runnable() {
            public void run() {
                // %04X zero-pads to four uppercase hex digits, so vendor ID 1155 becomes "0483".
                for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet())
                    mNewDevicesArrayAdapter.add(String.format("%s\n%04X:%04X", "USB", entry.getValue().getVendorId(), entry.getValue().getProductId()));
                // The ListView is bound to the section adapter, so that adapter is the one
                // notified.
                mDataAdapter.notifyDataSetChanged();
                // With no devices attached, the list stays empty but the spinner still stops and
                // the title still changes.
                setProgressBarIndeterminateVisibility(false);
                setTitle("Выбор устройства");
            }
        });
    }
}
