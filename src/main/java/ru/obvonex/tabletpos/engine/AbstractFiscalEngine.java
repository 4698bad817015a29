package ru.obvonex.tabletpos.engine;

import android.content.Context;

import ru.obvonex.tabletpos.engine.fiscal.FprintModel;
import ru.obvonex.tabletpos.engine.fiscal.UsageType;
import ru.obvonex.tabletpos.licensing.LicenseStorage;

/**
 * LicenseManager backed by LicenseStorage. licence is null until reset() and again after stop(),
 * so every method except isLicensed needs reset() first.
 */
public abstract class AbstractFiscalEngine implements LicenseManager {

    private final Context context;
    private boolean active;
    protected LicenseStorage licence;

	public AbstractFiscalEngine(Context context) {
		this.context = context;
	}

	@Override
	public boolean isLicensed() {
		return active;
	}

	@Override
	public void reset() {
		licence = new LicenseStorage(context);
		start();
        // active is set only after start() returns, so an exception in start() leaves isLicensed
        // false.
        active = true;
	}

	@Override
	public void stop() {
		licence = null;
        active = false;
	}

	@Override
	public void start() {
		String userKey = null;

		AppSettings settings = AppSettings.getInstance();

		UsageType usageType = settings.getFprintUsageType();

		// A user key is used only over Bluetooth, with one of the four listed models and real
		// model 51. Otherwise null is set, clearing any earlier key.
		if (usageType == UsageType.BLUETOOTH && (settings.getFprintModel() == FprintModel.FPRINT_11 ||
                settings.getFprintModel() == FprintModel.FPRINT_11_30 || settings.getFprintModel() == FprintModel.ATOL_11F
                || settings.getFprintModel() == FprintModel.ATOL_11F_30)
                && settings.getFprintRealModel() == 51) {
			userKey = settings.getFprintSN();
        }

		licence.setUserKey(userKey);

	}

	@Override
	public String getSerial() {
		return licence.getDeviceId();
	}

	@Override
	public String getModel() {
		return licence.getDeviceKey();
	}

	@Override
	public boolean activate(String serial, byte[] data, boolean replace) {
		return licence.addLicense(serial, data, replace);
	}

	@Override
	public boolean isFeatureEnabled(int code) {
		return licence.removeLicense(code);
	}

	@Override
	public String describeCode(int code) {
		return licence.getLicenseFileName(code);
	}

	@Override
	public String describeError(int code) {
		return licence.getLicenseDescription(code);
	}

	@Override
	public boolean hasFlag(int flag) {
		return licence.hasValidLicense(flag);
	}

	@Override
	public int getVersion() {
		return licence.getLicenseCount();
	}

	@Override
	public void refresh() {
		licence.refresh();
	}
}
