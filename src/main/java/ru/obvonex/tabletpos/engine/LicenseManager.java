/*
 * Contract for license handling: feature checks, amount adjustment, per-license queries keyed by
 * an int code, activation from a model and serial bytes, reload and reset, and start/stop control.
 */
package ru.obvonex.tabletpos.engine;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.licensing.model.LicenseType;

public interface LicenseManager {

    boolean checkLicense(LicenseType f);

    BigDecimal roundAmount(BigDecimal v);

    int getLicenseCount();
    String getDeviceId();
    String getModel();
    boolean isLicensed();
    boolean removeLicense(int c);
    boolean isLicenseActive(int c);
    String getLicenseName(int c);
    void reloadLicenses();
    void reset();

    boolean activate(String model, byte[] serial, boolean fallback);

    String getLicenseSerial(int code);

    void stop();
    void start();
}
