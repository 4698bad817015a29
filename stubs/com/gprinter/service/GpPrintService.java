package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

/**
 * Stand-in for the print service of the Gprinter label printer SDK (no registry serves it; action
 * com.gprinter.aidl.GpPrintService). No USB label printer is attached here: a port opens only for a
 * named USB device, and labels are refused while the port is closed.
 */
public class GpPrintService extends Service {
    private boolean open;

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int openPort(int printerId, int portType, String deviceName, int portNumber) {
            if (deviceName == null || deviceName.isEmpty()) {
                return GpCom.ERROR_CODE.INVALID_DEVICE_PARAMETERS.ordinal();
            }
            open = true;
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public int getPrinterConnectStatus(int printerId) {
            return open ? 3 : 0;
        }

        @Override
        public int sendLabelCommand(int printerId, String base64Command) {
            return (open ? GpCom.ERROR_CODE.SUCCESS : GpCom.ERROR_CODE.PORT_IS_NOT_OPEN).ordinal();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
