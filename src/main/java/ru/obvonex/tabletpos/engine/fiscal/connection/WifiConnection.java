/*
 * Describes a fiscal printer reached over TCP/IP at a configured address. applySettings sets the
 * address, a fixed port, the model and protocol codes, and the TCPIP port type. configure stores
 * the address and the model in AppSettings under the WIFI usage type, so the AppSettings
 * constructor can restore them.
 */
package ru.obvonex.tabletpos.engine.fiscal.connection;

import android.content.res.Resources;

import com.obvonex.drivers.fptr.IFptr;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.fiscal.FprintModel;
import ru.obvonex.tabletpos.engine.fiscal.UsageType;

public class WifiConnection implements ConnectionType {

    private FprintModel model;
    private String ipAddress;

    public WifiConnection(FprintModel model, String ipAddress) {
        this.model = model;
        this.ipAddress = ipAddress;
    }

    public WifiConnection(AppSettings appSettings) {
        // Reads the same model and Wi-Fi address that configure stores.
        this(appSettings.getFprintModel(), appSettings.getFprintWiFiAddress());
    }

    @Override
    public void applySettings(IFptr fptr) {
        fptr.put_DeviceSingleSetting("IPAddress", ipAddress);
        // The TCP port is fixed at 5555; it is neither stored nor configurable, unlike the port of
        // RemoteConnection.
        fptr.put_DeviceSingleSetting("IPPort", 5555);
        fptr.put_DeviceSingleSetting("Model", DeviceCodes.getModelCode(model));
        fptr.put_DeviceSingleSetting("Protocol", DeviceCodes.getProtocolCode(model));
        // The port type is TCPIP, whereas the other connection types here use USB or BLUETOOTH.
        fptr.put_DeviceSingleSetting("Port", "TCPIP");
    }

    @Override
    public void configure(AppSettings appSettings){
        appSettings.setFprintUsageType(UsageType.WIFI);
        // The port is not saved because applySettings always uses the fixed value.
        appSettings.setFprintWiFiAddress(ipAddress);
        appSettings.setFprintModel(model);
    }

    @Override
    public String getDescription(Resources r) {
        // Only the address is substituted into the template; the model is not shown.
        return String.format(r.getString(R.string.wifi_device_description_template), ipAddress);
    }


}
