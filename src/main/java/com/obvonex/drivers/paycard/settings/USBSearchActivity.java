/*
 * Lists the attached USB devices and returns the one the user taps. onCreate sets up a one-section
 * list and starts a background thread. That thread reads the device list from UsbManager, formats
 * each device as a two-line row and posts the rows to the UI thread. Tapping a row splits its text
 * back into a name and a vendor and product id pair, which go back to the caller as hex strings in
 * the three EXTRA_DEVICE extras.
 */
package com.obvonex.drivers.paycard.settings;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class USBSearchActivity extends Activity {

    /**
     * The VID and PID values returned under these keys are four-digit upper-case hex strings
     * without a prefix, exactly as formatted in startDiscovery.
     */
    public static final String EXTRA_DEVICE_NAME    = "EXTRA_NAME";
    public static final String EXTRA_DEVICE_VID     = "EXTRA_VID";
    public static final String EXTRA_DEVICE_PID     = "EXTRA_PID";

    /**
     * Holds the row texts; it is only changed inside the runOnUiThread block.
     */
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private SeparatedListAdapter mDataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(res.get(this, "paycard_pull_in_from_right","anim"), res.get(this, "paycard_hold","anim"));

        // Has to come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

	    // Установка содержимого
        setContentView(res.get(this, "paycard_device_list","layout"));

        // Устройства в списке
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, res.get(this, "paycard_device_name","layout"));
        mDataAdapter = new SeparatedListAdapter(this);
        mDataAdapter.addSection("Доступные устройства", mNewDevicesArrayAdapter);

        // Выбор устройства из списка
        ListView newDevicesListView = (ListView) findViewById(res.get(this, "listDevices","id"));
        newDevicesListView.setAdapter(mDataAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Установка флага "поиск в работе"
        setProgressBarIndeterminateVisibility(true);
        setTitle("Поиск устройств...");

        // Запуск поиска
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; startDiscovery posts its results back through
                // runOnUiThread.
                startDiscovery();
            }
        }).start();
    }

    //Поиск устройств
    private void startDiscovery() {
        UsbManager m_UsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = m_UsbManager.getDeviceList();
        final List<String> rows = new ArrayList<String>();
        for (Map.Entry<String, UsbDevice> device : deviceList.entrySet()) {
            // Each row is the label USB, a newline, then VID:PID in hex; for example vendor 1234
            // and product 255 give USB, newline, 04D2:00FF. The click listener depends on this
            // exact layout.
            rows.add(String.format("%s\n%04X:%04X", "USB", device.getValue().getVendorId(), device.getValue().getProductId()));
        }
        // Adapter changes and the title update must happen on the UI thread, so the collected rows
        // are handed over in one batch and the progress indicator is cleared there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String row : rows) {
                    mNewDevicesArrayAdapter.add(row);
                }
                mDataAdapter.notifyDataSetChanged();
                setProgressBarIndeterminateVisibility(false);
                setTitle("Выбор устройства");
            }
        });
    }

    // Обработчик событий при выборе устройства
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            TextView tv = (TextView) v;
            String info = tv.getText().toString();
            // Выделяем из info имя и пару vid:pid
            String res[] = info.split("\n");
            String device_name = res[0];
            String device_address = res[1];
            String[] vpid = device_address.split(":");
            closeActivity(device_name, vpid[0], vpid[1]);
        }
    };

    // Завершение работы активити и возврат данных в родительское активити
    private void closeActivity(String device_name, String device_vid, String device_pid) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_NAME, device_name);        //  имя выбранного устройства
        intent.putExtra(EXTRA_DEVICE_VID, device_vid);          //  и его vid
        intent.putExtra(EXTRA_DEVICE_PID, device_pid);          //  и его pid
        // The result is set before finish so the caller receives RESULT_OK together with the three
        // extras.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
