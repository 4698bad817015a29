/*
 * Thin JNI bridge to the native driver library, with one static native method per IInput
 * operation. createInterface returns a long handle, and every other method takes that handle as
 * its first argument, so the handle must come from createInterface and must not be used after
 * destroyInterface. Input.create treats a zero handle as a failed create.
 */
package com.obvonex.drivers.input;

public class IInputNative {
	static {
		// Runs once, when the class is first initialized; if the library cannot be loaded, the JVM
		// throws UnsatisfiedLinkError and no native method here can be called.
		System.loadLibrary("input9");
	}

	/**
	 * Receives the interface version the caller was built against and the Context passed as a
	 * plain Object.
	 */
	static native long createInterface(int version, Object context);

	/**
	 * Frees the native object; the same handle must not be passed here or anywhere else
	 * afterwards.
	 */
	static native void destroyInterface(long pObject);

	static native int getLicenseValid(long pObject);

	static native String getLicenseExpiredDate(long pObject);

	static native String getVersion(long pObject);

	static native String getDriverName(long pObject);

	static native String getCurrentDeviceID(long pObject);
	static native int putCurrentDeviceID(long pObject, String value);

    static native boolean getDeviceEnabled(long pObject);
	static native int putDeviceEnabled(long pObject, boolean value);

	static native int getResultCode(long pObject);

	static native String getResultDescription(long pObject);

	static native int getBadParam(long pObject);

	static native String getBadParamDescription(long pObject);

	static native boolean getAutoDisable(long pObject);
    static native int putAutoDisable(long pObject, boolean value);

    static native boolean getDataEventEnabled(long pObject);
    static native int putDataEventEnabled(long pObject, boolean value);

	/**
	 * Hands the Java handler object itself to native code, which makes its onInputEvent calls.
	 */
	static native int putEventHandler(long pObject, IInput.EventHandler value);

	static native String getDeviceSettings(long pObject);
	static native int putDeviceSettings(long pObject, String value);

	static native String getDeviceSingleSetting(long pObject, String value);
	/**
	 * Separate native entry points per value type back the three put_DeviceSingleSetting
	 * overloads.
	 */
	static native int putDeviceSingleSettingString(long pObject, String singleSettingName, String singleSettingValue);
	static native int putDeviceSingleSettingInt(long pObject, String singleSettingName, int singleSettingValue);
	static native int putDeviceSingleSettingDouble(long pObject, String singleSettingName, double singleSettingValue);

	static native String getDeviceSingleSettingMapping(long pObject, String singleSettingName);

	static native int ApplySingleSettings(long pObject);
	static native int ResetSingleSettings(long pObject);

	static native String getTrack1(long pObject);

	static native String getTrack2(long pObject);

	static native String getTrack3(long pObject);

}
