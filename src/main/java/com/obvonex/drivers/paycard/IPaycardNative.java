/*
 * Declares the Java side of a native payment-card interface. A static initializer loads the native
 * libraries, and every other member is a native instance method implemented there. createInterface
 * takes a device type and a callback object and returns a long. Every other method takes a long as
 * its first argument, so that value can be passed to each call through to destroyInterface. Apart
 * from TAG, the class holds no state, and any data lives on the native side.
 */
package com.obvonex.drivers.paycard;

import android.util.Log;

/**
 * Java bindings to the paycard native library. JNI links each method to the symbol
 * Java_com_obvonex_drivers_paycard_IPaycardNative_<name>, e.g.
 * Java_com_obvonex_drivers_paycard_IPaycardNative_Execute, so renaming the package, the class or any
 * method breaks linking unless the native side registers its methods itself.
 */
public class IPaycardNative {

	/**
	 * Used only to log optional libraries that fail to load.
	 */
	private final static String TAG = "IPaycardNative";

	static {
		// This load is outside any try. If it fails, the error escapes the static initializer, the
		// class fails to initialize, and later uses throw NoClassDefFoundError.
		System.loadLibrary("paycard"); //$NON-NLS-1$

		// Each optional library gets its own try, so one missing .so does not stop the rest from
		// loading. Throwable is caught because UnsatisfiedLinkError is an Error rather than an
		// Exception. A failure is only logged at debug level, and the class still initializes.
		try {
			System.loadLibrary("inpas");
		} catch (Throwable ex) {
			Log.d(TAG, "Не удалось загрузить libinpas.so");
		}
		try {
			System.loadLibrary("arcus2");
		} catch (Throwable ex) {
			Log.d(TAG, "Не удалось загрузить libarcus2.so");
		}
		try {
			System.loadLibrary("sberbank");
		} catch (Throwable ex) {
			Log.d(TAG, "Не удалось загрузить libsberbank.so");
		}
		try {
			System.loadLibrary("ttk");
		} catch (Throwable ex) {
			Log.d(TAG, "Не удалось загрузить libttk.so");
		}
	}

	/**
	 * These methods are instance methods, not static, so the native side receives this object with
	 * every call. callBackObject is typed as Object, so Java does not check its type.
	 */
	public native long createInterface(int deviceType, Object callBackObject);

	/**
	 * Takes the same long type that createInterface returns.
	 */
	public native void destroyInterface(long interfHandle);

	public native int getResultCode(long interfHandle);

	public native String getResultDescription(long interfHandle);

	public native String getName(long interfHandle);

	public native String getVersion(long interfHandle);

	public native String getDriverName(long interfHandle);

	public native int getBadParam(long interfHandle);
	
	public native String getBadParamDescription(long interfHandle);

	public native int Reset(long interfHandle);

	/**
	 * Both single-setting getters take a setting name and return a String.
	 */
	public native String getDeviceSingleSettingMapping(long interfHandle,
			String settingName);

	/**
	 * Passes the whole settings set as one String, whereas the single-setting methods work on one
	 * named value at a time.
	 */
	public native int putDeviceSettings(long interfHandle,
			String deviceSettings);

	public native String getDeviceSettings(long interfHandle);

	public native int getCharLineLength(long interfHandle);

	public native int putCharLineLength(long interfHandle, int charLineLength);

	public native String getText(long interfHandle);

	public native boolean getDeviceEnabled(long interfHandle);

	public native int putDeviceEnabled(long interfHandle, boolean enabled);

	public native String getDeviceSingleSetting(long interfHandle,
			String settingName);

	/**
	 * Each value type has its own method name. Overloads would force JNI's longer,
	 * signature-mangled symbol names.
	 */
	public native int putDeviceSingleSettingInt(long interfHandle,
			String settingName, int settingValue);

	public native int putDeviceSingleSettingDouble(long interfHandle,
			String settingName, double settingValue);

	public native int putDeviceSingleSettingString(long interfHandle,
			String settingName, String settingValue);

	/**
	 * Takes only the handle, so any input comes from earlier put calls or state already held
	 * natively.
	 */
	public native int Execute(long interfHandle);

	public native String getDataTrack2(long interfHandle);

	public native int putDataTrack2(long interfHandle, String dataTrack2);

	public native String getDataTracks(long interfHandle);

	public native int putDataTracks(long interfHandle, String dataTracks);

	public native String getCardNumber(long interfHandle);

	public native int putCardNumber(long interfHandle, String cardNumber);

	public native String getCardExpDate(long interfHandle);

	public native int putCardExpDate(long interfHandle, String cardExpDate);

	public native String getCurrency(long interfHandle);

	public native int putCurrency(long interfHandle, String currency);

	/**
	 * Sum, bonus and discount cross the boundary as double.
	 */
	public native double getSum(long interfHandle);

	public native int putSum(long interfHandle, double sum);

	public native double getBonus(long interfHandle);

	public native double getDiscount(long interfHandle);

	public native String getCurrentOperatorCode(long interfHandle);

	public native String getServiceOperator(long interfHandle);

	public native int getServiceOperationType(long interfHandle);

	public native int putServiceOperationType(long interfHandle,
			int serviceOperationType);

	public native String getCurrentOperatorName(long interfHandle);

	public native int getCurrentOperator(long interfHandle);

	public native int putCurrentOperator(long interfHandle, int currentOperator);

	public native String getCurrentOperatorSumWareCode(long interfHandle);

	public native double getCurrentOperatorMinSum(long interfHandle);

	public native double getCurrentOperatorMaxSum(long interfHandle);

	public native int getCurrentOperatorCommission(long interfHandle);

	public native String getCurrentOperatorCommissionWareCode(long interfHandle);

	public native int getCurrentOperatorCommissionType(long interfHandle);

	public native String getCurrentOperatorCommissionRounding(long interfHandle);

	public native int getCurrentOperatorCommissionAddition(long interfHandle);

	public native int getCurrentOperatorAddReqSum(long interfHandle);

	public native String getCurrentOperatorMask1(long interfHandle);

	public native String getCurrentOperatorMask2(long interfHandle);

	public native String getCurrentOperatorGateway(long interfHandle);

	public native int getCurrentOperatorParam1(long interfHandle);

	public native int getCurrentOperatorParam2(long interfHandle);

	public native String getTransID(long interfHandle);

	public native String getAuthCode(long interfHandle);

	public native int putAuthCode(long interfHandle, String authCode);

	public native String getTerminalID(long interfHandle);

	public native String getMerchNumber(long interfHandle);

	public native String getTransDate(long interfHandle);

	public native String getTransTime(long interfHandle);

	public native String getCardHolderName(long interfHandle);

	public native int putCardHolderName(long interfHandle, String cardHolderName);

	public native int putName(long interfHandle, String name);

	public native String getAccount(long interfHandle);

	public native int putAccount(long interfHandle, String account);

	public native String getPhoneNumber(long interfHandle);

	public native int putPhoneNumber(long interfHandle, String phoneNumber);

	public native int getOperationType(long interfHandle);

	public native int putOperationType(long interfHandle, int operationType);

	public native String getCommissionWareCode(long interfHandle);

	public native int getCommission(long interfHandle);

	public native String getBarcode(long interfHandle);

	public native int putBarcode(long interfHandle, String barcode);

	public native String getSumWareCode(long interfHandle);

	public native String getMask(long interfHandle);

	/****************************************************************/
	// Дополнительные обращения к JNI

	public native int BeginReport(long interfHandle);
	
	/**
	 * These operations take only the handle and return an int.
	 */
	public native int ApplySingleSettings(long interfHandle);
	
	public native int ResetSingleSettings(long interfHandle);
	
	public native int ResetState(long interfHandle);
	
	public native int Authorization(long interfHandle);
	
	public native int PrepareAuthorization(long interfHandle);
	
	public native int EndReport(long interfHandle);
	
	public native int getAuthorizationType(long interfHandle);
	
	public native int putAuthorizationType(long interfHandle, int value);

	public native int AddToReport(long interfHandle);
	
	/**
	 * The device arguments use long, the same Java type as the interface handle.
	 */
	public native int putModemDevice(long interfHandle, long device);
	
	public native int putPinPadDevice(long interfHandle, long device);

	/**
	 * Each report field has a put method here and a matching get method further down.
	 */
	public native int putReportSum(long interfHandle, double sum);

	public native int putReportType(long interfHandle, int value);
	
	public native int getReportType(long interfHandle);
	
	public native int getReportTransType(long interfHandle);

	public native int putReportTransType(long interfHandle, int value);

	public native int putReportAuthCode(long interfHandle, String value);

	public native int putReportCardExpDate(long interfHandle, String value);

	public native int putReportCardNumber(long interfHandle, String value);

	public native int putReportMsgNumber(long interfHandle, int value);

	public native int putReportOperationType(long interfHandle, int value);

	public native int putReportReferenceNumber(long interfHandle, String value);

	public native int putReportResponseCode(long interfHandle, String value);

	public native int putReportTerminalID(long interfHandle, String value);

	public native int putReportTransDate(long interfHandle, String value);

	public native int putReportTransTime(long interfHandle, String value);

	public native int putReportSlipNumber(long interfHandle, int value);
	
	public native int putCashier(long interfHandle, String value);
	
	public native int putTerminalNumber(long interfHandle, int value);
	
	public native int putSlipNumber(long interfHandle, int value);

	/**
	 * ECR receipt and session numbers are int getter/setter pairs.
	 */
	public native int putECRReceiptNumber(long interfHandle, int value);
	
	public native int getECRReceiptNumber(long interfHandle);
	
	public native int putECRSessionNumber(long interfHandle, int value);

	public native int getECRSessionNumber(long interfHandle);
	
	public native int putReferenceNumber(long interfHandle, String value);
	
	public native int getTerminalNumber(long interfHandle);
	
	public native int getSlipNumber(long interfHandle);
	
	public native String getReferenceNumber(long interfHandle);
	
	/**
	 * From here on, most fields have only a getter.
	 */
	public native String getMerchCategoryCode(long interfHandle);
	
	public native String getMerchEngName(long interfHandle);
	
	public native int getMsgNumber(long interfHandle);

	
	public native String getMessageType(long interfHandle);

	
	public native String getCardType(long interfHandle);

	
	public native String getCashier(long interfHandle);

	
	public native String getReportAuthCode(long interfHandle);

	
	public native String getReportCardExpDate(long interfHandle);

	
	public native String getReportCardNumber(long interfHandle);

	
	public native int getReportMsgNumber(long interfHandle);

	
	public native int getReportOperationType(long interfHandle);

	
	public native String getReportReferenceNumber(long interfHandle);

	
	public native String getReportTerminalID(long interfHandle);

	
	public native String getReportTransTime(long interfHandle);

	
	public native int getReportSlipNumber(long interfHandle);

	
	public native int getReportSum(long interfHandle);

	
	public native String getReportTransDate(long interfHandle);

	
	public native String getReportResponseCode(long interfHandle);

	
	public native int getResponseCode(long interfHandle);
	
	/**
	 * Like the other getters, it takes only the handle.
	 */
	public native int getTransType(long interfHandle);

	
}
