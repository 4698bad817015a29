package com.obvonex.drivers.paycard;

import android.content.Context;

import java.util.Locale;

/**
 * Stand-in for the Paycard terminal driver (no registry serves it): a terminal that approves every
 * operation once enabled. Authorization gives response code 0, a new reference number and slip
 * text; a report gives its slip text.
 */
public class Paycard implements IPaycard {
    private boolean enabled;
    private int operationType;
    private double sum;
    private String currency = "643";
    private String text = "";
    private String referenceNumber = "";
    private int resultCode;
    private long counter = System.currentTimeMillis() % 1000000L;

    @Override public void create(Context context) { }
    @Override public void destroy() { enabled = false; }
    @Override public int put_DeviceEnabled(boolean enabled) { this.enabled = enabled; return ok(); }
    @Override public boolean get_DeviceEnabled() { return enabled; }
    @Override public int put_DeviceSingleSetting(String name, String value) { return ok(); }
    @Override public int put_DeviceSingleSetting(String name, int value) { return ok(); }
    @Override public int ApplySingleSettings() { return ok(); }
    @Override public int put_AuthorizationType(int value) { return ok(); }
    @Override public int put_OperationType(int value) { operationType = value; return ok(); }
    @Override public int put_Sum(double value) { sum = value; return ok(); }
    @Override public int put_Currency(String value) { currency = value; return ok(); }
    @Override public int put_ReferenceNumber(String value) { referenceNumber = value; return ok(); }
    @Override public int put_CharLineLength(int value) { return ok(); }
    @Override public int put_ReportType(int value) { return ok(); }
    @Override public int put_PinPadDevice(long value) { return ok(); }
    @Override public int put_ModemDevice(long value) { return ok(); }
    @Override public int PrepareAuthorization() { return enabled ? ok() : error(); }

    @Override
    public int Authorization() {
        if (!enabled) return error();
        referenceNumber = String.format(Locale.US, "%012d", ++counter);
        text = String.format(Locale.US, "ОПЕРАЦИЯ %d\nСУММА %.2f %s\nRRN %s\nОДОБРЕНО", operationType, sum, currency, referenceNumber);
        return ok();
    }

    @Override public int BeginReport() { return enabled ? ok() : error(); }

    @Override
    public int EndReport() {
        if (!enabled) return error();
        text = "ИТОГИ ДНЯ\nСВЕРКА ИТОГОВ ЗАВЕРШЕНА";
        return ok();
    }

    @Override public String get_Text() { return text; }
    @Override public String get_ReferenceNumber() { return referenceNumber; }
    @Override public int get_ResponseCode() { return resultCode == 0 ? 0 : 1; }
    @Override public int get_ResultCode() { return resultCode; }
    @Override public String get_ResultDescription() { return resultCode == 0 ? "Ошибок нет" : "Устройство не включено"; }

    private int ok() { resultCode = 0; return 0; }
    private int error() { resultCode = -1; return -1; }
}
