/*
 * Adapts the app's license interface onto a licensing-library object held in licence. reset()
 * creates that object, start() gives it a user key chosen from AppSettings, and the other methods
 * forward their calls to it. isLicensed reports only the active flag, so it reads true after
 * reset() and false after stop(), whatever licenses are actually held.
 */
package ru.obvonex.tabletpos.engine;

import android.content.Context;

import ru.obvonex.tabletpos.engine.fiscal.FprintModel;
import ru.obvonex.tabletpos.engine.fiscal.UsageType;

/**
 * LicenseManager backed by the licensing package's LicenseManager. licence is null until reset() and again after stop(),
 * so every method except isLicensed needs reset() first.
 */
public abstract class AbstractFiscalEngine implements LicenseManager {

    private final Context context;
    /**
     * True from the end of a completed reset() until the next stop(); nothing else reads or sets
     * it.
     */
    private boolean active;
    protected ru.obvonex.tabletpos.licensing.LicenseManager licence;

	public AbstractFiscalEngine(Context context) {
		this.context = context;
	}

	@Override
	public boolean isLicensed() {
		return active;
	}

	@Override
	public void reset() {
		licence = new ru.obvonex.tabletpos.licensing.LicenseManager(context);
		// start() must follow the assignment because it calls setUserKey on licence; active is
		// raised only afterwards, so an exception from start() leaves the flag unchanged.
		start();
        active = true;
	}

	@Override
	public void stop() {
		licence = null;
        active = false;
	}

	@Override
	public void start() {
		// Stays null unless every condition below holds, in which case setUserKey receives null.
		String userKey = null;

		AppSettings settings = AppSettings.getInstance();

		UsageType usageType = settings.getFprintUsageType();

		// The printer serial number becomes the user key only with a Bluetooth connection, one of
		// the four listed models and a reported real model of 51; any other combination passes
		// null.
		if (usageType == UsageType.BLUETOOTH && (settings.getFprintModel() == FprintModel.FPRINT_11 ||
                settings.getFprintModel() == FprintModel.FPRINT_11_30 || settings.getFprintModel() == FprintModel.ATOL_11F
                || settings.getFprintModel() == FprintModel.ATOL_11F_30)
                && settings.getFprintRealModel() == 51) {
			userKey = settings.getFprintSN();
        }

		licence.setUserKey(userKey);

	}

	@Override
	public String getDeviceId() {
		return licence.getDeviceId();
	}

	@Override
	public String getModel() {
		// Returns the delegate's device key, not a model name.
		return licence.getDeviceKey();
	}

	@Override
	public boolean activate(String serial, byte[] data, boolean replace) {
		return licence.addLicense(serial, data, replace);
	}

	@Override
	public boolean removeLicense(int code) {
		return licence.removeLicense(code);
	}

	@Override
	public String getLicenseName(int code) {
		return licence.getLicenseFileName(code);
	}

	@Override
	public String getLicenseSerial(int code) {
		// Answers with the delegate's license description for the code.
		return licence.getLicenseDescription(code);
	}

	@Override
	public boolean isLicenseActive(int flag) {
		return licence.hasValidLicense(flag);
	}

	@Override
	public int getLicenseCount() {
		return licence.getLicenseCount();
	}

	@Override
	public void reloadLicenses() {
		licence.refresh();
	}
}
