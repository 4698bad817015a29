/*
 * Single no-argument callback; onStateChanged carries no details of the change.
 */
package ru.obvonex.tabletpos.engine.device.printer;

public interface PrinterStateListener {
    void onStateChanged();
}
