/*
 * Finds an attached USB device by vendor and product id, either to report its device path or to
 * open it after asking the user for permission. When opened, it hands back the connection's file
 * descriptor. getFD blocks its caller until the broadcast receiver has handled the permission
 * reply. The caller and the receiver share fd and replied and coordinate through lock. The
 * receiver is registered by getFD and unregisters itself after each reply.
 */
package com.obvonex.drivers.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

public class UsbDeviceConnector {
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private final Object lock = new Object();

    /**
     * Result of the latest getFD call; it stays -1 when no device matched, permission was denied
     * or opening failed.
     */
    private int fd = -1;

    // Set by the receiver under lock once the permission reply has been handled.
    private boolean replied;

    /**
     * Returns the device name of the first device whose ids both match, or an empty string when
     * none matches or the lookup throws.
     */
    static String getFilePath(Context context, int vendorId, int productId){
        UsbManager manager;
        try {
            manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            for (UsbDevice mDevice : manager.getDeviceList().values()) {
                if (mDevice.getVendorId() == vendorId && mDevice.getProductId() == productId) {
                    return mDevice.getDeviceName();
                }
            }
        }catch (Exception e){
            return "";
        }
        return "";
    }

    int getFD (final Context context, final int vendorId, final int productId) {
        // Reset on each call so the wait below starts fresh and -1 is returned unless the receiver
        // sets fd.
        fd = -1;
        replied = false;
        final UsbManager manager;
        manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Only the first matching device is requested; the break after the wait ends the loop.
        for (final UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                // Добавляем фильтр для обработки события, срабатывающего после запроса доступа к устройству
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                // Registered before the permission request is sent, so the reply broadcast has a
                // receiver.
                context.registerReceiver(mUsbReceiver, filter);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            // Delays the request briefly; the reply is recorded in replied, so it
                            // is not lost if it arrives before lock.wait().
                            Thread.sleep(300);
                        } catch (InterruptedException e1)
                        {
                            e1.printStackTrace();
                        }
                        // Sent from the separate thread so the calling thread can enter the wait
                        // below.
                        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                        manager.requestPermission(device, mPermissionIntent);
                    } }).start();
                // Ждем ответа приемника
                synchronized (lock) {
                    // Loops on replied to guard against spurious wakeups; an interrupt ends the
                    // wait, and fd is returned as it stands.
                    while (!replied) {
                        try {lock.wait();} catch (InterruptedException e) {e.printStackTrace(); break;}
                    }
                }
                break;
            }
        }
        return fd;
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                try {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // fd changes only when permission is granted and the device extra is present;
                    // a denial keeps the -1 set in getFD.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            UsbManager m_UsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                            UsbDeviceConnection deviceConnection = m_UsbManager.openDevice(device);
                            fd = deviceConnection.getFileDescriptor();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    fd = -1;
                }
                // replied is set after failures too, so the caller waiting in getFD is always
                // released.
                synchronized (lock) {
                    replied = true;
                    lock.notify();
                }
                context.unregisterReceiver(mUsbReceiver);
            }
        }
    };

}
