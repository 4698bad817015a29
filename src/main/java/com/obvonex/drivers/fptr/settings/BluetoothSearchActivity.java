/*
 * Lets the user pick a Bluetooth device and returns its address and name, plus two
 * auto-enable/auto-disable flags and a connection-type code, as result extras. onCreate builds a
 * two-section list and registers mReceiver for adapter state, discovery and bond broadcasts.
 * onStart then either asks the system to turn Bluetooth on or starts discovery right away. Found
 * unbonded devices go into the second section. A click parses the address from the row text and
 * either returns at once for a bonded device or starts bonding and waits for the bond-state
 * broadcast. The waitingForBluetoothEnabling and waitingForBonding flags gate searches and clicks,
 * and pairedDevice holds the device being bonded.
 */
package com.obvonex.drivers.fptr.settings;

import com.obvonex.drivers.input.settings.SeparatedListAdapter;
import com.obvonex.drivers.input.settings.res;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

public class BluetoothSearchActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";
    public static final String EXTRA_BLUETOOTH_AUTOENABLE = "EXTRA_BLUETOOTH_AUTOENABLE";
    public static final String EXTRA_BLUETOOTH_AUTODISABLE = "EXTRA_BLUETOOTH_AUTODISABLE";
    public static final String EXTRA_BLUETOOTH_CONNECTION_TYPE = "EXTRA_BLUETOOTH_CONNECTION_TYPE";

    private static final int REQUEST_ENABLE_BLUETOOTH = 1;

    private BluetoothAdapter btAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private SeparatedListAdapter dataAdapter;

    /**
     * Labels pair by index with arrayConTypesValue, so spinner position p is sent as the string
     * p+1; for example, position 2 is sent as "3".
     */
    String[] arrayConTypes = new String[] {
           "Обычное подключение",
           "Небезопасное подключение",
           "Альтернативное подключение" };
    String[] arrayConTypesValue = new String[] {"1","2","3"};
    
    /**
     * Set in onStart when the adapter is off and cleared by the STATE_ON broadcast, which then
     * starts the search; while it is set, searches and list clicks are ignored.
     */
    private boolean waitingForBluetoothEnabling = false;
    /**
     * Set by startBounding and cleared by stopBounding; while it is set, searches and clicks are
     * ignored and the discovery-finished broadcast leaves the title alone.
     */
    private boolean waitingForBonding = false;
    /**
     * Non-null only while bonding; it blocks a second pairing in pairDeviceAndClose and is the
     * device returned when the bond completes.
     */
    private BluetoothDevice pairedDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.overridePendingTransition(
                res.get(BluetoothSearchActivity.this, "fptr_pull_in_from_right", "anim"),
                res.get(BluetoothSearchActivity.this, "fptr_hold", "anim") );

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(res.get(BluetoothSearchActivity.this, "fptr_bluetooth_settings", "layout"));

        // The result stays canceled unless a device is returned or back is pressed, so each early
        // finish below reports a cancel.
        setResult(Activity.RESULT_CANCELED);

        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the activity finishes before registering the receiver, which is why
        // onDestroy checks btAdapter before unregistering.
        if (btAdapter == null) {
            closeActivity("Bluetooth адаптер не найден");
            return;
        }

        // One receiver is registered under four filters, and onReceive tells the actions apart.
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

        // Each row is "name\naddress", and the duplicate check and the click handler both rely on
        // the address being the last 17 characters.
        mPairedDevicesArrayAdapter = new ArrayAdapter<>(this, res.get(BluetoothSearchActivity.this, "fptr_device_name", "layout"));
        mNewDevicesArrayAdapter = new ArrayAdapter<>(this, res.get(BluetoothSearchActivity.this, "fptr_device_name", "layout"));

        // The paired section is added first and the available section second.
        dataAdapter = new SeparatedListAdapter(this);
        dataAdapter.addSection("Подключенные устройства", mPairedDevicesArrayAdapter);
        dataAdapter.addSection("Доступные устройства", mNewDevicesArrayAdapter);

        ListView newDevicesListView = (ListView) findViewById(res.get(BluetoothSearchActivity.this, "listDevices", "id"));
        newDevicesListView.setAdapter(dataAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        Spinner spinConType = (Spinner) findViewById(res.get(BluetoothSearchActivity.this, "spinnerConnectionType", "id"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayConTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinConType.setAdapter(adapter);

        // Incoming extras preset the controls: "1" checks a box, and a connection type of "1".."3"
        // selects spinner position 0..2. All three extras are read whenever any extras are
        // present.
        Intent restart_intent = getIntent();
        if (restart_intent != null) {
            Bundle mExtras = restart_intent.getExtras();
            if (mExtras != null) {
                CheckBox autoEnable = (CheckBox) findViewById(res.get(BluetoothSearchActivity.this, "cbBluetoothEnable", "id") );
                CheckBox autoDisable = (CheckBox) findViewById(res.get(BluetoothSearchActivity.this, "cbBluetoothDisable", "id") );

                String ae = mExtras.getString(EXTRA_BLUETOOTH_AUTOENABLE);
                autoEnable.setChecked(ae.equals("1"));
                String ad = mExtras.getString(EXTRA_BLUETOOTH_AUTODISABLE);
                autoDisable.setChecked(ad.equals("1"));
                String ct = mExtras.getString(EXTRA_BLUETOOTH_CONNECTION_TYPE);
                spinConType.setSelection(Integer.parseInt(ct) - 1);
            }
        }
    }

    private void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the message and finishes with whatever result was last set, which is canceled on these
     * paths.
     */
    private void closeActivity(String error) {
        showError(error);
        finish();
    }

    /**
     * Returns RESULT_OK with the device address and name, each flag as "1" or "0", and the code
     * for the selected connection type; a null device leaves the activity open.
     */
    private void closeActivity(BluetoothDevice device) {
        if (device != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
            intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
            
            CheckBox autoEnable = (CheckBox) findViewById(res.get(BluetoothSearchActivity.this, "cbBluetoothEnable", "id") );
            CheckBox autoDisable = (CheckBox) findViewById(res.get(BluetoothSearchActivity.this, "cbBluetoothDisable", "id") );
            intent.putExtra(EXTRA_BLUETOOTH_AUTOENABLE, autoEnable.isChecked() ? "1" : "0");
            intent.putExtra(EXTRA_BLUETOOTH_AUTODISABLE, autoDisable.isChecked() ? "1" : "0");
            Spinner spinConType = (Spinner) findViewById(res.get(BluetoothSearchActivity.this, "spinnerConnectionType", "id"));
            intent.putExtra(EXTRA_BLUETOOTH_CONNECTION_TYPE, arrayConTypesValue[spinConType.getSelectedItemPosition()]);
            
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {

        // Back also reports RESULT_OK with the flags and connection type but without a device
        // address or name, so the caller still receives the option changes.
        Intent intent = new Intent();
        CheckBox autoEnable = (CheckBox) findViewById(res.get(BluetoothSearchActivity.this, "cbBluetoothEnable", "id") );
        CheckBox autoDisable = (CheckBox) findViewById(res.get(BluetoothSearchActivity.this, "cbBluetoothDisable", "id") );
        intent.putExtra(EXTRA_BLUETOOTH_AUTOENABLE, autoEnable.isChecked() ? "1" : "0");
        intent.putExtra(EXTRA_BLUETOOTH_AUTODISABLE, autoDisable.isChecked() ? "1" : "0");
        Spinner spinConType = (Spinner) findViewById(res.get(BluetoothSearchActivity.this, "spinnerConnectionType", "id"));
        intent.putExtra(EXTRA_BLUETOOTH_CONNECTION_TYPE, arrayConTypesValue[spinConType.getSelectedItemPosition()]);
            
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }
    @Override
    protected void onPause() {

        this.overridePendingTransition(
                res.get(BluetoothSearchActivity.this, "fptr_hold", "anim"),
                res.get(BluetoothSearchActivity.this, "fptr_pull_out_to_right", "anim")  );

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible, so discovery restarts on return.
        // When Bluetooth is off, the search starts later from the STATE_ON broadcast rather than
        // from onActivityResult.
        if (!btAdapter.isEnabled()) {
            waitingForBluetoothEnabling = true;
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BLUETOOTH);
        } else
            startSearchDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // the receiver is registered only when an adapter was found
        if (btAdapter != null) {
            btAdapter.cancelDiscovery();
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(res.get(BluetoothSearchActivity.this, "fptr_bluetooth_menu", "menu"), menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Item ids are resolved by name at run time, so they are compared with res.get rather than
        // a constant.
        if (id == res.get(BluetoothSearchActivity.this, "menu_find_devices", "id")) {
            startSearchDevices();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a refusal is handled here, because a successful enable arrives as the STATE_ON
        // broadcast.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode != Activity.RESULT_OK)
            closeActivity("Не удалось включить модуль Bluetooth");
    }

    private void startSearchDevices() {
        // Nothing starts while an enable request or a bond is pending, or while the adapter is
        // off.
        if (waitingForBluetoothEnabling || waitingForBonding)
            return;

        if (btAdapter.isEnabled())
            startDiscovery();

    }

    private void startDiscovery() {

        // Both sections are rebuilt: paired rows come from the bonded set now, and available rows
        // refill from ACTION_FOUND broadcasts.
        mNewDevicesArrayAdapter.clear();
        mPairedDevicesArrayAdapter.clear();

        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices)
                mPairedDevicesArrayAdapter.add(device.getName() + '\n' + device.getAddress());
        }

        dataAdapter.notifyDataSetChanged();

        setProgressBarIndeterminateVisibility(true);
        setTitle("Поиск устройств...");

        // A scan already running is cancelled so that each call begins a fresh scan.
        if (btAdapter.isDiscovering())
            btAdapter.cancelDiscovery();

        btAdapter.startDiscovery();
    }

    /**
     * Only resets the progress indicator and the title; it does not cancel discovery.
     */
    private void stopDiscovery() {
        setProgressBarIndeterminateVisibility(false);
        setTitle("Выбор устройства");
    }

    /**
     * Disables the list so no second device can be picked, and records the device for the bond
     * broadcast handler.
     */
    private void startBounding(BluetoothDevice device) {
        ListView newDevicesListView = (ListView) findViewById(res.get(BluetoothSearchActivity.this, "listDevices", "id"));
        newDevicesListView.setEnabled(false);
        pairedDevice = device;

        setProgressBarIndeterminateVisibility(true);
        setTitle("Сопряжение...");

        waitingForBonding = true;
    }

    /**
     * Reverses startBounding: it clears the flag and pairedDevice, resets the title and re-enables
     * the list.
     */
    private void stopBounding() {
        waitingForBonding = false;

        setProgressBarIndeterminateVisibility(false);
        setTitle("Выбор устройства");

        BluetoothDevice device = null;
        pairedDevice = device;
        ListView newDevicesListView = (ListView) findViewById(res.get(BluetoothSearchActivity.this, "listDevices", "id"));
        newDevicesListView.setEnabled(true);
    }

    private void pairDeviceAndClose(String address, String name) {
        // A bond already in progress makes the click do nothing.
        if (pairedDevice != null)
            return;

        BluetoothDevice device = null;

        try {
            // getRemoteDevice accepts only upper-case hex addresses and throws
            // IllegalArgumentException for malformed ones, in which case nothing happens.
            device = btAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));
        } catch (IllegalArgumentException e) {
            // this exception is ok, device will be null
        }

        if (device != null)
            pairDevice(device);
    }

    private void pairDevice(BluetoothDevice device) {

        int bondedState = device.getBondState();
        // A bonded device is returned immediately, while BONDING or NONE enters bonding mode and
        // asks for a bond through reflection. The outcome arrives as ACTION_BOND_STATE_CHANGED,
        // and any other state does nothing.
        switch (bondedState) {
            case BluetoothDevice.BOND_BONDED:
                closeActivity(device);
                break;
            case BluetoothDevice.BOND_BONDING:
            case BluetoothDevice.BOND_NONE:
                startBounding(device);
                try {
                    Method createBond = device.getClass().getMethod("createBond");
                    // A refused start gives no bond-state change, so selection mode is restored.
                    if (Boolean.FALSE.equals(createBond.invoke(device)) && bondedState == BluetoothDevice.BOND_NONE)
                        stopBounding();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any reflection failure leaves bonding mode, so the list becomes clickable
                    // again.
                    stopBounding();
                }
                break;
        }
    }

    /**
     * The BroadcastReceiver that listens for discovered devices and changes the
     * title when discovery is finished.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Bonded devices already appear in the paired section.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED)
                    return;

                String name = device.getName();
                String address = device.getAddress();

                // A null name becomes empty, so the row is "\naddress" and still ends with the
                // 17-character address.
                if (name == null)
                    name = "";

                boolean add = true;
                // Compares the last 17 characters of each row with the address; for example,
                // "POS\n00:11:22:33:44:55" yields "00:11:22:33:44:55".
                for (int i = 0; i < mNewDevicesArrayAdapter.getCount(); i++) {
                    String el = mNewDevicesArrayAdapter.getItem(i);
                    if (el.substring(el.length() - 17).equals(address)) {
                        add = false;
                        break;
                    }
                }

                if (add) {
                    mNewDevicesArrayAdapter.add(name + '\n' + address);
                    dataAdapter.notifyDataSetChanged();
                }
                // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The title is reset only if no scan is running and no bond is pending, so the
                // bonding title stays visible.
                if (!btAdapter.isDiscovering() && !waitingForBonding)
                    stopDiscovery();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The ERROR default matches neither case and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Bluetooth turning off at any time closes the activity with the canceled
                        // result.
                        closeActivity("Bluetooth адаптер выключен");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (waitingForBluetoothEnabling) {
                            waitingForBluetoothEnabling = false;
                            startSearchDevices();
                        }
                        break;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                // A missing extra gives -1, which fails the BONDING check below.
                int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

                // Only a transition out of BONDING while waiting counts. BONDED returns
                // pairedDevice, and NONE shows an error; either way stopBounding then restores
                // selection mode, since finish does not stop this method.
                if (waitingForBonding && prevState == BluetoothDevice.BOND_BONDING) {
                    if (newState == BluetoothDevice.BOND_BONDED) {
                        closeActivity(pairedDevice);
                    } else if (newState == BluetoothDevice.BOND_NONE) {
                        showError("Ошибка при установке сопряжения с устройством");
                    }
                    stopBounding();
                }
            }
        }
    };

    // The on-click listener for all devices in the ListViews
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

            // Clicks are ignored while an enable request or a bond is pending.
            if (waitingForBonding || waitingForBluetoothEnabling)
                return;

            // Cancel discovery before pairing
            btAdapter.cancelDiscovery();

            // Get the device MAC address, which is the last 17 chars in the View
            String info = ((TextView) v).getText().toString();
            // For a "name\naddress" row the name ends before the newline, at length minus 18; for
            // example, "POS\n00:11:22:33:44:55" has length 21, giving name "POS".
            String address = info.substring(info.length() - 17);
            String name = info.substring(0, info.length() - 18);

            pairDeviceAndClose(address, name);
        }
    };
}
