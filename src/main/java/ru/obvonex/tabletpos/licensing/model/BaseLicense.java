/*
 * Keeps a license key and a product id set that subclasses fill in. getProductIds returns a fresh
 * copy, so callers cannot change the stored set.
 */
package ru.obvonex.tabletpos.licensing.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.licensing.LicenseError;
import ru.obvonex.tabletpos.licensing.LicenseException;

public class BaseLicense implements License {

    protected String licenseKey;
    protected Set<Integer> productIds = new HashSet<>();


    @Override
    public String getKey() {
        return licenseKey;
    }

    @Override
    public Collection<Integer> getProductIds() {
        return new HashSet<>(productIds);
    }

    public void validate() throws LicenseException {
        // Fails with INCORRECT_DATA on a null key, an empty id set, or any id equal to -1.
        if (licenseKey == null || productIds.isEmpty() || productIds.contains(-1)) {
            throw new LicenseException(LicenseError.INCORRECT_DATA);
        }
    }
}
