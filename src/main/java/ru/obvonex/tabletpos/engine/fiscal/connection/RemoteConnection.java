/*
 * Describes access to the printer through a remote driver at a host and port. applySettings gives
 * the driver only the IP address and port. configure stores the host and port in AppSettings under
 * the REMOTE_DRIVER usage type, and the AppSettings constructor reads them back.
 */
package ru.obvonex.tabletpos.engine.fiscal.connection;

import android.content.res.Resources;

import com.obvonex.drivers.fptr.IFptr;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.fiscal.UsageType;

public class RemoteConnection implements ConnectionType {

    private String ipAddress;
    private int port;

    public RemoteConnection(String ipAddress, int port) {
        this.ipAddress = ipAddress;
        this.port = port;
    }

    public RemoteConnection(AppSettings appSettings) {
        this(appSettings.getFprintRemoteDriverHost(), appSettings.getFprintRemoteDriverPort());
    }

    @Override
    public void applySettings(IFptr fptr) {
        // Unlike the other connection types, no Model, Protocol or Port setting is written here.
        fptr.put_DeviceSingleSetting("IPAddress", ipAddress);
        fptr.put_DeviceSingleSetting("IPPort", port);
    }

    @Override
    public void configure(AppSettings appSettings){
        appSettings.setFprintUsageType(UsageType.REMOTE_DRIVER);
        appSettings.setFprintRemoteDriverHost(ipAddress);
        appSettings.setFprintRemoteDriverPort(port);
    }

    @Override
    public String getDescription(Resources r) {
        // The template is filled with the address first and then the port, so its placeholders
        // must follow that order.
        return String.format(r.getString(R.string.remote_driver_device_description_template), ipAddress, port);
    }



}
