/*
 * Contract for one way of reaching the printer: it loads driver settings, persists itself into
 * AppSettings, and describes itself for display.
 */
package ru.obvonex.tabletpos.engine.fiscal.connection;

import android.content.res.Resources;

import com.obvonex.drivers.fptr.IFptr;

import ru.obvonex.tabletpos.engine.AppSettings;

public interface ConnectionType {

    void applySettings(IFptr fptr);

    void configure(AppSettings appSettings);

    String getDescription(Resources r);

}
