/*
 * Emulates a fiscal printer driver without any hardware: nearly every operation returns
 * immediately with a PE_RES_OK result flagged by fakeResult, and the connection, lifecycle and
 * listener methods do nothing. The only state is the sessionOpened flag. openFiscalSession,
 * printPayment and printCashOperation (unless SkipEquipment is set) raise it, and printZReport
 * clears it. readDateTimeResult reports the flag to callers together with the local system clock.
 * No receipt totals are kept: amount fields are always zero.
 */
package ru.obvonex.tabletpos.engine.fiscal;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.transport.DriverListener;
import ru.obvonex.tabletpos.engine.fiscal.connection.ConnectionType;
import ru.obvonex.tabletpos.engine.criticaloperation.CriticalOperation;
import ru.obvonex.tabletpos.engine.operation.result.CashResult;
import ru.obvonex.tabletpos.engine.operation.result.DateTimeResult;
import ru.obvonex.tabletpos.engine.operation.result.DeviceInfo;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.operation.result.ZReportResult;
import ru.obvonex.tabletpos.engine.model.commodity.RefundReceipt;
import ru.obvonex.tabletpos.engine.egais2.InformBXml;
import ru.obvonex.tabletpos.engine.error.ErrorListener;
import ru.obvonex.tabletpos.engine.payment.PaymentDevice;

public class EmulationDriver extends FprintMessageFormatter {

    /**
     * Listeners are accepted and dropped, so no error or driver events ever reach the caller in
     * emulation.
     */
    @Override
    public void setErrorListener(ErrorListener errorListener) {
    }

    @Override
    public ConnectionState getConnectionState() {
        // Reports the EMULATION state so callers can tell this driver apart from a real
        // connection.
        return ConnectionState.EMULATION;
    }

    @Override
    public boolean isConnected() {
        // Returns false even though every operation succeeds, so code that gates work on
        // isConnected() will still see the device as disconnected.
        return false;
    }

    @Override
    public void setDriverListener(DriverListener listener) {
    }

    @Override
    public void setPaymentDevice(PaymentDevice paymentDevice) {
    }

    /**
     * The emulated session: opened by openFiscalSession, closed by the Z report.
     */
    private volatile boolean sessionOpened;

    @Override
    public OperationResult openFiscalSession() {
        // Only the flag changes; no session number or counter is kept.
        sessionOpened = true;
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        // Set on every result object built here, so consumers can tell emulated answers from
        // device answers.
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult printXReport() {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult printZReport() {
        // Closing the shift is emulated by clearing the flag, which readDateTimeResult then
        // reports as sessionOpened == false.
        sessionOpened = false;
        ZReportResult result = new ZReportResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public void connect() {
    }

    @Override
    public int getLineWidth() {
        // Fixed width in characters for a text line, used wherever line formatting depends on the
        // printer width.
        return 32;
    }


    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public OperationResult printDocumentFromTemplate(ConnectionType connectionType) {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public void cutPaper() {

    }

    @Override
    public OperationResult printText(List<String> strings) {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public ZReportResult printCashOperation(BigDecimal cashBoxOpenMoneyAmount, boolean CustomAmount, boolean SkipEquipment, String chequeNumber) {
        // With SkipEquipment the method returns null instead of a result and leaves sessionOpened
        // unchanged, so callers must handle a null return.
        if (SkipEquipment)
            return null;
        // A cash operation implicitly opens the emulated session, the same way printPayment does
        // below.
        sessionOpened = true;
        ZReportResult result = new ZReportResult();
        result.resultCode = ResultCode.PE_RES_OK;
        // No sums are accumulated: each emulated receipt reports a zero amount whatever
        // cashBoxOpenMoneyAmount was passed.
        result.receiptAmount = BigDecimal.ZERO;
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult getLastResult() {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public int getCounter() {
        // The counter is always zero because no documents are actually numbered in emulation.
        return 0;
    }

    @Override
    public ZReportResult printPayment(BigDecimal sum, boolean BankTerminalPayment, RefundReceipt refundReceipt) {
        // Opens the emulated session as a side effect, so a payment before openFiscalSession still
        // makes readDateTimeResult report an open session.
        sessionOpened = true;
        ZReportResult result = new ZReportResult();
        result.resultCode = ResultCode.PE_RES_OK;
        result.receiptAmount = BigDecimal.ZERO;
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult runCommand(String command) {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult runCommandWithArg(String command, String arg) {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult printHeader(String header) {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public ZReportResult printSaleItem(String name, String vat, BigDecimal price) {
        ZReportResult result = new ZReportResult();
        result.resultCode = ResultCode.PE_RES_OK;
        // The price argument is ignored, so the amount stays zero for every item.
        result.receiptAmount = BigDecimal.ZERO;
        result.fakeResult = true;
        return result;
    }

    @Override
    public ZReportResult printSaleItemWithTax(String name, String vat, BigDecimal price, String tax) {
        ZReportResult result = new ZReportResult();
        result.resultCode = ResultCode.PE_RES_OK;
        result.receiptAmount = BigDecimal.ZERO;
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult getLastError() {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult readStatus() {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult printOperationResult(InformBXml cheque) {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public Date getDeviceTime() {
        // The device time is simply the local system time at the moment of the call.
        return new Date();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.resultCode = ResultCode.PE_RES_OK;
        deviceInfo.fakeResult = true;
        return deviceInfo;
    }

    @Override
    public CriticalOperation getCheckOperation() {
        // No critical operation is ever pending in emulation, so callers receive null here.
        return null;
    }

    @Override
    public CashResult getShiftState() {
        CashResult cashResult = new CashResult();
        cashResult.resultCode = ResultCode.PE_RES_OK;
        cashResult.fakeResult = true;
        return cashResult;
    }

    @Override
    public DateTimeResult readDateTimeResult() {
        DateTimeResult dateTimeResult = new DateTimeResult();
        dateTimeResult.resultCode = ResultCode.PE_RES_OK;
        // The text and the sum are filled with neutral values (an empty string and zero) so that
        // no field is left null.
        dateTimeResult.text = "";
        dateTimeResult.sum = BigDecimal.ZERO;
        Calendar now = Calendar.getInstance();
        dateTimeResult.year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added: in March, get returns 2 and month becomes
        // 3.
        dateTimeResult.month = now.get(Calendar.MONTH) + 1;
        dateTimeResult.day = now.get(Calendar.DAY_OF_MONTH);
        dateTimeResult.hour = now.get(Calendar.HOUR_OF_DAY);
        dateTimeResult.minute = now.get(Calendar.MINUTE);
        dateTimeResult.second = now.get(Calendar.SECOND);
        // This is the only place where the emulated session state is exposed to callers.
        dateTimeResult.sessionOpened = sessionOpened;
        dateTimeResult.fakeResult = true;
        return dateTimeResult;
    }

    @Override
    public OperationResult printTextWithHeader(List<String> header, List<String> text) {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult getDocumentResult() {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult getLastOperationResult() {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public void close() {

    }

    @Override
    public OperationResult printDocument(DeviceCommand command) {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }

    @Override
    public OperationResult getLastCheckResult() {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        result.fakeResult = true;
        return result;
    }
}
