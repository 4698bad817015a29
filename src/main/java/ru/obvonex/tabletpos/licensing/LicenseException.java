/*
 * Checked exception that carries a LicenseError. It sets no message of its own, so callers read
 * the reason through getError.
 */
package ru.obvonex.tabletpos.licensing;

public class LicenseException extends Exception {

    private LicenseError m_error;

    public LicenseException(LicenseError error) {
        super();
        m_error = error;
    }

    public LicenseError getError() {
        return m_error;
    }
}
