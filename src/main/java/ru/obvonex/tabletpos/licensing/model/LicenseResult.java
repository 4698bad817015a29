/*
 * Immutable pair of a license holder and a signature string, passed as one value.
 */
package ru.obvonex.tabletpos.licensing.model;

public class LicenseResult {

    public final LicenseHolder license;
    public final String signature;

    public LicenseResult(LicenseHolder license, String sign) {
        this.license = license;
        signature = sign;
    }
}
