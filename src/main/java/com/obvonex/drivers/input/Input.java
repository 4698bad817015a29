package com.obvonex.drivers.input;

import android.content.Context;

/**
 * Input driver
 *
 */
public class Input implements IInput {
	/**
	 * Interface version passed to createInterface. The native library has to accept this version
	 * number.
	 */
	private static final int IINPUT_VER = 6;
	/**
	 * 0 means no native object. create sets this handle and destroy resets it to 0.
	 */
	private long nativePtr = 0;

    /**
     * Create Input component object
     * @throws NullPointerException throws if create failed
     */
    @Override
    public void create(Context context) throws NullPointerException {
		// The previous handle is overwritten here, not destroyed, so destroy must be called before
		// calling create again.
		nativePtr = IInputNative.createInterface(IINPUT_VER, context);
		// A handle of 0 from native code means creation failed. The failure is reported as the
		// NullPointerException that the interface declares.
		if (nativePtr == 0) {
			throw new NullPointerException();
		}
	}

    /**
     * Destroys the Input component object when this wrapper is collected
     */
    @Override
	protected void finalize() throws Throwable {
		// destroy zeroes the handle, so an explicit destroy before collection does not lead to a
		// second release here.
		this.destroy();
		super.finalize();
	}

    /**
     * Destroy Input component object
     */
    @Override
    public void destroy() {
        // This guard makes destroy safe to call more than once. Resetting the handle to 0 keeps
        // both a second destroy and finalize from releasing the handle twice.
        if (nativePtr != 0) {
            IInputNative.destroyInterface(nativePtr);
            nativePtr = 0;
        }
    }

    /**
     * Returns the validity of the license.
     *
     * @return The license validity value
     */
    @Override
    public int get_LicenseValid() {
        // This method and every accessor below pass nativePtr unchecked, even when it is 0. Call
        // create first, and call nothing after destroy.
        return IInputNative.getLicenseValid(nativePtr);
    }

    /**
     * Returns the text representation of license duration.
     *
     * @return The return value is a human-readable representation of license duration
     */
    @Override
	public String get_LicenseExpiredDate() {
		return IInputNative.getLicenseExpiredDate(nativePtr);
	}

    /**
     * Returns the version of driver.
     *
     * @return The version of driver
     */
    @Override
    public String get_Version() {
        return IInputNative.getVersion(nativePtr);
    }

    /**
     * Returns the name of driver.
     *
     * @return The return value is a short description of driver.
     */
    @Override
    public String get_DriverName() {
        return IInputNative.getDriverName(nativePtr);
    }

    /**
     * Returns whether the device is enabled.
     * @return true if the device is enabled, otherwise false
     */
    @Override
    public boolean get_DeviceEnabled() {
        return IInputNative.getDeviceEnabled(nativePtr);
    }

    /**
     * Enables or disables the device at runtime. Returns one of the codes or success or error code
     * @param deviceEnabled
     * @return One of the codes or success or error code
     */
    @Override
    public int put_DeviceEnabled(boolean deviceEnabled) {
        return IInputNative.putDeviceEnabled(nativePtr, deviceEnabled);
    }

    /**
     * Returns zero, or the last occurred error code.
     *
     * @return zero, or the last occurred error code.
     */
    @Override
    public int get_ResultCode() {
        // This reflects the last driver call, so read it right after the put_ or Apply call in
        // question.
        return IInputNative.getResultCode(nativePtr);
    }

    /**
     * Returns empty or the last occurred error description.
     *
     * @return empty or the last occurred error description.
     */
    @Override
    public String get_ResultDescription() {
        return IInputNative.getResultDescription(nativePtr);
    }

    /**
     * Returns the parameter numbers which were invalid for the last function called.
     * @return the parameter numbers which were invalid for the last function called.
     */
    @Override
    public int get_BadParam() {
        return IInputNative.getBadParam(nativePtr);
    }

    /**
     * Return the additional information about parameter which was invalid for the last function called
     * @return Return the additional information about parameter which was invalid for the last function called
     */
    @Override
    public String get_BadParamDescription() {
        return IInputNative.getBadParamDescription(nativePtr);
    }

    /**
     * Returns the text presentation of current device settings
     * @return The return value is a string, containing all device settings
     */
    @Override
    public String get_DeviceSettings() {
        return IInputNative.getDeviceSettings(nativePtr);
    }

    /**
     * Sets the device settings. Returns one of the codes or success or error code.
     * @param deviceSettings The settings of device to set
     * @return One of the codes or success or error code.
     */
    @Override
    public int put_DeviceSettings(String deviceSettings) {
        return IInputNative.putDeviceSettings(nativePtr, deviceSettings);
    }

    /**
     * Returns the information about current value of device setting
     * @param singleSettingName  The device setting name
     * @return Returns the information about current value of device setting
     */
    @Override
    public String get_DeviceSingleSetting(String singleSettingName) {
        return IInputNative.getDeviceSingleSetting(nativePtr, singleSettingName);
    }

    /**
     * Sets the current value of device setting
     * @param singleSettingName The device setting name
     * @param singleSettingValue  The new value of setting
     * @return One of the codes or success or error code.
     */
    @Override
    public int put_DeviceSingleSetting(String singleSettingName, String singleSettingValue) {
        // A String value selects the string variant. For example,
        // put_DeviceSingleSetting(SETTING_BAUDRATE, "9600") goes here.
        return IInputNative.putDeviceSingleSettingString(nativePtr, singleSettingName, singleSettingValue);
    }

    /**
     * Sets the current value of device setting
     * @param singleSettingName The device setting name
     * @param singleSettingValue  The new value of setting
     * @return One of the codes or success or error code.
     */
    @Override
    public int put_DeviceSingleSetting(String singleSettingName, int singleSettingValue) {
        // An int value selects the int variant. For example,
        // put_DeviceSingleSetting(SETTING_BAUDRATE, 9600) goes here rather than to the String
        // overload.
        return IInputNative.putDeviceSingleSettingInt(nativePtr, singleSettingName, singleSettingValue);
    }

    /**
     * Sets the current value of device setting
     * @param singleSettingName The device setting name
     * @param singleSettingValue  The new value of setting
     * @return One of the codes or success or error code.
     */
    @Override
    public int put_DeviceSingleSetting(String singleSettingName, double singleSettingValue) {
        // A double value selects the double variant. Note that an int literal never reaches this
        // overload.
        return IInputNative.putDeviceSingleSettingDouble(nativePtr, singleSettingName, singleSettingValue);
    }

    /**
     * Returns the information about device mapping setting
     * @param singleSettingName The device setting name
     * @return Returns the information about device mapping setting
     */
    @Override
    public String get_DeviceSingleSettingMapping(String singleSettingName) {
        return IInputNative.getDeviceSingleSettingMapping(nativePtr, singleSettingName);
    }

    /**
     * Applies selected settings
     * @return One of the codes or success or error code.
     */
    @Override
    public int ApplySingleSettings() {
        return IInputNative.ApplySingleSettings(nativePtr);
    }

    /**
     * Requests the settings which were set for device.
     * @return One of the codes or success or error code.
     */
    @Override
    public int ResetSingleSettings() {
        return IInputNative.ResetSingleSettings(nativePtr);
    }

    /**
     * Returns the currently selected Device ID, which is used by driver.
     * @return The currently selected Device ID
     */
    @Override
    public String get_CurrentDeviceID() {
        return IInputNative.getCurrentDeviceID(nativePtr);
    }

    /**
     * Specifies the Device ID, which will be used by driver
     * @param deviceID The ID of device
     * @return Returns one of the codes or success or error code.
     */
    @Override
    public int put_CurrentDeviceID(String deviceID) {
        return IInputNative.putCurrentDeviceID(nativePtr, deviceID);
    }

    /**
     * Sets an new event extension implementation to process the Input events.
     * @param eventHandler The instance of new event handler.
     * @return Returns one of the standard driver error codes.
     */
    @Override
    public int put_EventHandler(EventHandler eventHandler) {
       // The handler is passed straight to native code. This class keeps no reference to it.
       return IInputNative.putEventHandler(nativePtr, eventHandler);
    }
    /**
     * Determines whether the driver should disable the device automatically after data retrieving.
     * @return Return true, if the device will be automatically stopped after the first data will be received. Otherwise returns false.
     */
    @Override
    public boolean get_AutoDisable() {
        return IInputNative.getAutoDisable(nativePtr);
    }

    /**
     * Enables or disables the automatically device stopping after data event is occurred.
     * @param autoDisable A flag which enables or disables device stopping after data event is occurred. Device will not be stopped if set it to false.
     * @return One of the codes or success or error code.
     */
    @Override
    public int put_AutoDisable(boolean autoDisable) {
        return IInputNative.putAutoDisable(nativePtr, autoDisable);
    }

    /**
     * Determines whether the event mechanism of driver is enabled or not.
     * @return Returns true if the event mechanism of driver is on.
     */
    @Override
    public boolean get_DataEventEnabled() {
        return IInputNative.getDataEventEnabled(nativePtr);
    }

    /**
     * Enables or disables the event mechanism of driver
     * @param dataEventEnabled A flag which enables or disables data event mechanism.
     * @return Returns one of the codes or success or error code.
     */
    @Override
    public int put_DataEventEnabled(boolean dataEventEnabled) {
        return IInputNative.putDataEventEnabled(nativePtr, dataEventEnabled);
    }

    /**
     * Returns the string data from device which contains track 1 information.
     * @return Returns the string data from device which contains track 1 information.
     */
    @Override
    public String get_Track1() {
        return IInputNative.getTrack1(nativePtr);
    }

    /**
     * Returns the string data from device which contains track 2 information.
     * @return Returns the string data from device which contains track 2 information.
     */
    @Override
    public String get_Track2() {
        return IInputNative.getTrack2(nativePtr);
    }

    /**
     * Returns the string data from device which contains track 3 information.
     * @return Returns the string data from device which contains track 3 information.
     */
    @Override
    public String get_Track3() {
        return IInputNative.getTrack3(nativePtr);
    }
}
