/*
 * Sets up the general hardware settings screen: the Fprint device and network scanner options are
 * both available, and it offers four payment models and four Fprint usage types, each including an
 * emulator.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import ru.obvonex.tabletpos.engine.fiscal.UsageType;
import ru.obvonex.tabletpos.engine.payment.PaymentModel;

public class HardwareSettingsFragment extends AbstractHardwareSettingsFragment {
    @Override
    protected boolean isFprintAvailable() {
        return true;
    }

    @Override
    protected boolean isNetworkScannerAvailable() {
        return true;
    }

    @Override
    protected PaymentModel[] getPaymentModels() {
        return new PaymentModel[]{PaymentModel.EMULATOR, PaymentModel.ICMP, PaymentModel.D200, PaymentModel.FPRINT_PAY_01};
    }

    @Override
    protected UsageType[] getFprintUsageTypes() {
        return new UsageType[]{UsageType.EMULATOR, UsageType.BLUETOOTH, UsageType.WIFI, UsageType.REMOTE_DRIVER};
    }
}
