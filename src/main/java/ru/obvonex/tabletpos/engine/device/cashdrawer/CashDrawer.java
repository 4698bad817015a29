/*
 * Opens cash drawers by two routes: the fiscal-printer route runs on the caller's thread, then the
 * USB serial route runs on a new unmanaged thread, so the call returns before the USB write
 * finishes.
 */
package ru.obvonex.tabletpos.engine.device.cashdrawer;

import android.content.Context;

import ru.obvonex.tabletpos.engine.device.cashdrawer.fprint.FprintCashDrawer;
import ru.obvonex.tabletpos.engine.device.cashdrawer.usb.UsbCashDrawer;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;

public class CashDrawer {

    public static void openInBackground(final Context context, final FprintService fprintService) {
        // Any Throwable here is logged inside, so the USB thread below is still started.
        FprintCashDrawer.openFprintDrawer(fprintService);

        // Fire'n'forget the background task
        new Thread(new Runnable() {
            @Override
            public void run() {
                openUsbDrawer(context, fprintService);
            }
        }).start();
    }

    public static void openUsbDrawer(final Context context, final FprintService fprintService) {
        UsbCashDrawer.openDrawer(context);
    }
}
