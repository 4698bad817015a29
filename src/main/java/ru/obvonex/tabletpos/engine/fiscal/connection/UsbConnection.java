/*
 * Describes a fiscal printer attached over USB. Only the model varies between instances. The port
 * name and the USB vendor and product ids are fixed in applySettings. configure persists just the
 * usage type and the model.
 */
package ru.obvonex.tabletpos.engine.fiscal.connection;

import android.content.res.Resources;

import com.obvonex.drivers.fptr.IFptr;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.fiscal.FprintModel;
import ru.obvonex.tabletpos.engine.fiscal.UsageType;

public class UsbConnection implements ConnectionType {

    private FprintModel model;

    public UsbConnection(FprintModel model) {
        this.model = model;
    }

    public UsbConnection(AppSettings appSettings) {
        this(appSettings.getFprintModel());
    }

    @Override
    public void applySettings(IFptr fptr) {
        // Model and Protocol both come from DeviceCodes, so an unknown model sends -1 for each.
        fptr.put_DeviceSingleSetting("Model", DeviceCodes.getModelCode(model));
        fptr.put_DeviceSingleSetting("Protocol", DeviceCodes.getProtocolCode(model));
        fptr.put_DeviceSingleSetting("Port", "USB");
        // Vid and Pid are constants, so every model is looked up under the same USB ids.
        fptr.put_DeviceSingleSetting("Vid", 10514);
        fptr.put_DeviceSingleSetting("Pid", 1);
    }

    @Override
    public void configure(AppSettings appSettings){
        // No address is stored, because the USB connection is rebuilt from the model alone.
        appSettings.setFprintUsageType(UsageType.USB);
        appSettings.setFprintModel(model);
    }

    @Override
    public String getDescription(Resources r) {
        // The description is the same resource string for every model.
        return r.getString(R.string.usb_device_description);
    }
}
