package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the print service interface of the Gprinter label printer SDK (no registry serves
 * it): open a port, ask its connection state (3 = connected), send a label (Base64 TSPL).
 */
public interface GpService extends IInterface {

    int openPort(int printerId, int portType, String deviceName, int portNumber) throws RemoteException;

    int getPrinterConnectStatus(int printerId) throws RemoteException;

    int sendLabelCommand(int printerId, String base64Command) throws RemoteException;

    abstract class Stub extends Binder implements GpService {
        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The service runs in the app's own process, so the binder is the service itself. */
        public static GpService asInterface(IBinder binder) {
            return (GpService) binder;
        }
    }
}
