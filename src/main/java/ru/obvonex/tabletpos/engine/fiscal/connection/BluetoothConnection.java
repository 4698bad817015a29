/*
 * Describes a fiscal printer reached over Bluetooth by MAC address. applySettings pushes the
 * connection, model and protocol settings into the driver. configure writes the same values back
 * into AppSettings, so the AppSettings constructor can rebuild this connection later.
 */
package ru.obvonex.tabletpos.engine.fiscal.connection;

import android.content.res.Resources;

import com.obvonex.drivers.fptr.IFptr;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.fiscal.FprintModel;
import ru.obvonex.tabletpos.engine.fiscal.UsageType;

public class BluetoothConnection implements ConnectionType {

    private FprintModel model;
    private String macAddress;
    private String description;

    public BluetoothConnection(AppSettings appSettings) {
        // Reads the model, address and name that configure stores, so the two round-trip.
        this(appSettings.getFprintModel(), appSettings.getFprintBluetoothAddress(), appSettings.getFprintBluetoothName());
    }

    public BluetoothConnection(FprintModel model, String macAddress, String description) {
        this.model = model;
        this.macAddress = macAddress;
        this.description = description;
    }

    @Override
    public void applySettings(IFptr fptr) {
        // Sets AutoDisableBluetooth to 0 and AutoEnableBluetooth to 1 before the address and port
        // are given.
        fptr.put_DeviceSingleSetting("AutoDisableBluetooth", 0);
        fptr.put_DeviceSingleSetting("AutoEnableBluetooth", 1);
        fptr.put_DeviceSingleSetting("ConnectionType", 1);
        fptr.put_DeviceSingleSetting("MACAddress", macAddress);
        // A null or unlisted model gives -1 for both Model and Protocol, and that value is passed
        // to the driver unchanged.
        fptr.put_DeviceSingleSetting("Model", DeviceCodes.getModelCode(model));
        fptr.put_DeviceSingleSetting("Protocol", DeviceCodes.getProtocolCode(model));
        fptr.put_DeviceSingleSetting("Port", "BLUETOOTH");
    }

    @Override
    public void configure(AppSettings appSettings){
        appSettings.setFprintUsageType(UsageType.BLUETOOTH);
        appSettings.setFprintBluetoothAddress(macAddress);
        appSettings.setFprintBluetoothName(description);
        appSettings.setFprintModel(model);
    }

    @Override
    public String getDescription(Resources resources) {
        // The stored Bluetooth name is returned as is; resources are not used.
        return description;
    }
}
