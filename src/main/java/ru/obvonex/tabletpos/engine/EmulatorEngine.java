/*
 * Fiscal engine variant that routes both amount rounding and feature checks through the inherited
 * licence object; feature checks report false when no licence is set.
 */
package ru.obvonex.tabletpos.engine;

import android.content.Context;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.licensing.model.LicenseType;

public class EmulatorEngine extends AbstractFiscalEngine {

    public EmulatorEngine(Context context) {
        super(context);
    }

    @Override
    public BigDecimal roundAmount(BigDecimal v) {
        return licence.applyLimit(v);
    }

    @Override
    public boolean checkLicense(LicenseType f) {
        return licence != null && licence.hasFeature(f);
    }

}
