/*
 * Declares the contract for an input device driver: create binds it to an Android Context, destroy
 * releases it, and the rest read or change driver state through get_ and put_ pairs. Each put_
 * call and the settings calls return an int status code, and get_ResultCode,
 * get_ResultDescription, get_BadParam and get_BadParamDescription report on the last call. Read
 * data arrives as strings, either through get_Track1 to get_Track3 or through an EventHandler.
 */
package com.obvonex.drivers.input;

import android.content.Context;

public interface IInput {

	/**
	 * Declared to throw NullPointerException when the driver object cannot be created.
	 */
	void create(Context context) throws NullPointerException;

	void destroy();

	int get_LicenseValid();

	String get_LicenseExpiredDate();

	String get_Version();

	String get_DriverName();

	String get_CurrentDeviceID();
	int put_CurrentDeviceID(String deviceID);

	boolean get_DeviceEnabled();
	int put_DeviceEnabled(boolean deviceEnabled);

	int get_ResultCode();

	String get_ResultDescription();

	int get_BadParam();

	String get_BadParamDescription();

	boolean get_AutoDisable();
	int put_AutoDisable(boolean autoDisable);

	boolean get_DataEventEnabled();
	int put_DataEventEnabled(boolean dataEventEnabled);

	/**
	 * Callback that receives each input event as one string.
	 */
	interface EventHandler {
		void onInputEvent(final String EventString);
	}

	int put_EventHandler(EventHandler eventHandler);

	String get_DeviceSettings();
	int put_DeviceSettings(String deviceSettings);

	String get_DeviceSingleSetting(String DeviceSingleSetting);
	/**
	 * One overload per value type (string, int, double) for the same setting name.
	 */
	int put_DeviceSingleSetting(String singleSettingName, String singleSettingValue);
	int put_DeviceSingleSetting(String singleSettingName, int singleSettingValue);
	int put_DeviceSingleSetting(String singleSettingName, double singleSettingValue);

	String get_DeviceSingleSettingMapping(String singleSettingName);

	int ApplySingleSettings();
	int ResetSingleSettings();

	String get_Track1();

	String get_Track2();

	String get_Track3();

	/**
	 * Model codes are strings, not ints.
	 */
	public static final String MODEL_BARCODE_SCANNER = "0";
    public static final String MODEL_MAGNETIC_CARD_READER = "1";
    public static final String MODEL_MECHANICAL_KEY = "2";
    
    /**
     * Setting names that can be passed where a single setting name is expected.
     */
    public static final String SETTING_MODEL = "Model";
    public static final String SETTING_PORT = "Port";
    public static final String SETTING_BAUDRATE = "BaudRate";
    public static final String SETTING_SENSITIVITY = "Sens";
    public static final String SETTING_PREFIX = "Pfx";
    public static final String SETTING_SUFFIX = "Sfx";
    public static final String SETTING_TTYSUFFIX = "TTYSuffix";
    public static final String SETTING_DELETE_LEADING = "Leading";
    public static final String SETTING_DELETE_TRAILING = "Trailing";
    
}
