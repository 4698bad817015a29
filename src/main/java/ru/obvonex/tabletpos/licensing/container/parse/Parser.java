/*
 * Contract for turning decrypted license bytes into a License, with malformed content reported
 * through a checked LicenseException.
 */
package ru.obvonex.tabletpos.licensing.container.parse;

import ru.obvonex.tabletpos.licensing.LicenseException;
import ru.obvonex.tabletpos.licensing.model.License;

public interface Parser {
    /**
     * Разбирает содержимое лицензии
     */
    License parse(byte[] data) throws LicenseException;
}
