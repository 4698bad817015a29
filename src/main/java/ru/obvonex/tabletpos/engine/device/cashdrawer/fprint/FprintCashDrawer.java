/*
 * Calls getLastCheckResult on the given fiscal service and discards its value; any Throwable, a
 * null service included, is logged rather than rethrown.
 */
package ru.obvonex.tabletpos.engine.device.cashdrawer.fprint;

import android.util.Log;

import ru.obvonex.tabletpos.engine.fiscal.FprintService;

public class FprintCashDrawer {

    public static void openFprintDrawer(FprintService fprintService) {
        try {
            fprintService.getLastCheckResult();
        } catch (Throwable t) {
            Log.e("FprintCashDrawer", t.getMessage(), t);
        }
    }
}
