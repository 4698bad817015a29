package ru.obvonex.tabletpos.engine;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.licensing.model.LicenseType;

/**
 * Licensing contract: feature checks, amount rounding, device identity, activation, and start/stop
 * of the manager itself.
 */
public interface LicenseManager {

    boolean checkLicense(LicenseType f);

    BigDecimal roundAmount(BigDecimal v);

    int getVersion();
    String getSerial();
    String getModel();
    boolean isLicensed();
    boolean isFeatureEnabled(int c);
    boolean hasFlag(int c);
    String describeCode(int c);
    void refresh();
    void reset();

    boolean activate(String model, byte[] serial, boolean fallback);

    String describeError(int code);

    void stop();
    void start();
}
