/*
 * Builds a picker over the Bluetooth devices already bonded to this device. The constructor
 * filters them into a DeviceItem list and hands that list, plus a parallel array of their
 * addresses, to an ItemPickerDialog; later calls delegate to that dialog. A listener set through
 * setChangeListener receives the picked index, which getDevice turns back into a DeviceItem.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists bonded Bluetooth devices in a ItemPickerDialog, optionally filtered by address prefix. The
 * list is read once, in the constructor.
 */
public class BluetoothDevicePicker {
    /**
     * Shown in the picker by its name, and loadDevices puts the address in the name when the
     * device reports none.
     */
    public static class DeviceItem {
        public String address;
        public String name;

        public DeviceItem(String address, String name) {
            this.address = address;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Filled once by loadDevices, in the same order as the dialog items and the address array from
     * getAddresses.
     */
    private List<DeviceItem> devices;
    private ItemPickerDialog<DeviceItem> selector;

    public BluetoothDevicePicker(Context context, String title) {
        this(context, title, null);
    }

    public BluetoothDevicePicker(Context context, String title, String[] addressTemplates) {
        loadDevices(addressTemplates);

        selector = new ItemPickerDialog<DeviceItem>(context, title,
                devices.toArray(new DeviceItem[0]), getAddresses());
    }

    public void setChangeListener(ListSelectDialog.ResultListener listener) {
        selector.setCallback(listener);
    }

    public DeviceItem getDevice(int index) {
        return selector.itemAt(index);
    }

    /**
     * Preselects the entry whose address equals the given one and opens the dialog. With no match,
     * including a null address, the dialog is shown with null.
     */
    public void selectDevice(String address) {
        DeviceItem deviceItem = null;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).address.equals(address)) {
                deviceItem = devices.get(i);
                break;
            }
        }
        selector.show(deviceItem);
    }

    private void loadDevices(String[] addressTemplates) {
        devices = new ArrayList<>();
        // When there is no default adapter, for example on hardware without Bluetooth, the list
        // stays empty and the dialog has no entries.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            Set<BluetoothDevice> deviceSet = adapter.getBondedDevices();
            for (BluetoothDevice device : deviceSet) {
                if (matchesFilter(device.getAddress(), addressTemplates)) {
                    devices.add(new DeviceItem(
                            device.getAddress(),
                            device.getName() == null ? device.getAddress() : device.getName()));
                }
            }
        }
    }

    /**
     * A null template array lets every address through. Otherwise an address passes if it starts
     * with any template, so an empty array rejects all of them. For example, the templates
     * {"00:1A"} accept "00:1A:7D:01" and reject "AC:12:00:01".
     */
    private static boolean matchesFilter(String address, String[] addresses) {
        boolean result = true;
        if (addresses != null) {
            result = false;
            for (String s : addresses) {
                if (address.startsWith(s)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private String[] getAddresses() {
        String[] addresses = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            addresses[i] = devices.get(i).address;
        }
        return addresses;
    }
}
