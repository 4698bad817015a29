package com.obvonex.drivers.paycard;

import android.content.Context;

/**
 * Stand-in for the card terminal driver interface of the Paycard driver library (no registry
 * serves it): the members PaycardDevice calls. Commands return 0 on success, -1 on error.
 */
public interface IPaycard {
    void create(Context context);
    void destroy();
    int put_DeviceEnabled(boolean enabled);
    boolean get_DeviceEnabled();
    int put_DeviceSingleSetting(String name, String value);
    int put_DeviceSingleSetting(String name, int value);
    int ApplySingleSettings();
    int put_AuthorizationType(int value);
    int put_OperationType(int value);
    int put_Sum(double value);
    int put_Currency(String value);
    int put_ReferenceNumber(String value);
    int put_CharLineLength(int value);
    int put_ReportType(int value);
    int put_PinPadDevice(long value);
    int put_ModemDevice(long value);
    int PrepareAuthorization();
    int Authorization();
    int BeginReport();
    int EndReport();
    String get_Text();
    String get_ReferenceNumber();
    int get_ResponseCode();
    int get_ResultCode();
    String get_ResultDescription();
}
