/*
 * Implements the printer operations of FprintMessageFormatter on one IFptr driver: each command
 * first calls connect(), sets driver properties, invokes a driver method and turns its integer
 * code into an OperationResult through result(). Values such as line width, date, time and
 * counters are read from driver properties after GetStatus or the command that refreshes them, so
 * readers depend on that order. The driver is created in the constructor, enabled lazily and
 * destroyed by close(). Receipt printing chains open, register, discount, payment and close,
 * stopping at the first nonzero code and cancelling the receipt.
 */
package ru.obvonex.tabletpos.engine.fiscal;

import android.content.Context;

import com.obvonex.drivers.fptr.IFptr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.criticaloperation.CriticalOperation;
import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.egais2.InformBXml;
import ru.obvonex.tabletpos.engine.error.ErrorListener;
import ru.obvonex.tabletpos.engine.fiscal.connection.ConnectionType;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.RefundReceipt;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.operation.result.CashResult;
import ru.obvonex.tabletpos.engine.operation.result.DateTimeResult;
import ru.obvonex.tabletpos.engine.operation.result.DeviceInfo;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.operation.result.ZReportResult;
import ru.obvonex.tabletpos.engine.payment.PaymentDevice;
import ru.obvonex.tabletpos.engine.transport.DriverListener;

/**
 * The fiscal printer behind an IFptr driver, reached through the connection chosen on the hardware
 * screen. A command that fails comes back as PE_ERR_ECR_ERROR with the driver's code and text.
 * The device is enabled on connect() and again before any command once the link was lost.
 */
public class FiscalDriver extends FprintMessageFormatter {

    /**
     * Values written to the driver's ReportType, CheckType and TypeClose properties.
     */
    private static final int REPORT_Z = 1;
    private static final int REPORT_X = 2;
    private static final int CHECK_SELL = 1;
    private static final int CHECK_PAYBACK = 2;
    private static final int CLOSE_CASH = 0;
    private static final int CLOSE_CASHLESS = 1;

    private final IFptr fptr;
    private final ConnectionType connection;
    private final SessionState session;

    public FiscalDriver(Context context, IFptr fptr, ConnectionType connection, SessionState session) {
        this.fptr = fptr;
        this.connection = connection;
        this.session = session;
        // The driver is created before any other call on it; close() destroys it.
        fptr.create(context);
    }

    /**
     * Puts the connection's settings on the driver and enables the device, then reads its status
     * (line width, date and time). The remote driver takes only network addresses.
     */
    private OperationResult enable(ConnectionType connection) {
        // Settings are applied to the same driver instance, so enabling through another connection
        // replaces the ones in use.
        connection.applySettings(fptr);
        fptr.ApplySingleSettings();
        OperationResult result;
        try {
            result = result(fptr.put_DeviceEnabled(true));
        } catch (NumberFormatException e) {
            return new OperationResult(ResultCode.PE_ERR_DRV_NOT_INITIALIZED);
        }
        // GetStatus runs only after a good enable, and its own code is ignored.
        if (result.resultCode == ResultCode.PE_RES_OK)
            fptr.GetStatus();
        return result;
    }

    private OperationResult result(int code) {
        OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
        // Zero is success; any other code takes the driver's current result code and description,
        // so this must run right after the failing call.
        if (code != 0) {
            result.resultCode = ResultCode.PE_ERR_ECR_ERROR;
            result.errorCode = fptr.get_ResultCode();
            result.errorDescription = fptr.get_ResultDescription();
        }
        return result;
    }

    private ZReportResult zResult(int code, BigDecimal amount) {
        ZReportResult result = new ZReportResult(result(code));
        result.receiptAmount = amount;
        return result;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
    }

    @Override
    public void setPaymentDevice(PaymentDevice paymentDevice) {
        // The payment device gets the same driver instance, sharing its connection and state.
        paymentDevice.setFptr(fptr);
    }

    @Override
    public void setDriverListener(final DriverListener listener) {
        // A null listener clears the scanner handler; otherwise scanned data is forwarded to
        // onMessage.
        fptr.put_ScannerEventHandler(listener == null ? null : new IFptr.ScannerHandler() {
            @Override
            public void onScannerData(String data) {
                listener.onMessage(data);
            }
        });
    }

    @Override
    public void connect() {
        // Enables only when the device is not enabled; enable's result is dropped here, so a
        // failed enable shows up as the next command's error.
        if (!fptr.get_DeviceEnabled())
            enable(connection);
    }

    @Override
    public void start() {
        connect();
    }

    /**
     * The device stays enabled between operations; close() releases it.
     */
    @Override
    public void stop() {
    }

    @Override
    public void close() {
        fptr.destroy();
    }

    @Override
    public ConnectionState getConnectionState() {
        return fptr.get_DeviceEnabled() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public boolean isConnected() {
        return fptr.get_DeviceEnabled();
    }

    @Override
    public int getLineWidth() {
        return fptr.get_CharLineLength();
    }

    /**
     * The connection test: the device enabled through the given connection instead of its own.
     */
    @Override
    public OperationResult printDocumentFromTemplate(ConnectionType connection) {
        // Because connect() does not re-enable a device that is already on, later commands keep
        // using this connection's settings.
        return enable(connection);
    }

    @Override
    public void cutPaper() {
        fptr.FullCut();
    }

    @Override
    public OperationResult openFiscalSession() {
        connect();
        return result(fptr.OpenSession());
    }

    @Override
    public OperationResult printXReport() {
        connect();
        fptr.put_ReportType(REPORT_X);
        return result(fptr.Report());
    }

    @Override
    public OperationResult printZReport() {
        connect();
        fptr.put_ReportType(REPORT_Z);
        // No amount is read back: the Z result always carries zero.
        return zResult(fptr.Report(), BigDecimal.ZERO);
    }

    @Override
    public OperationResult readStatus() {
        connect();
        return result(fptr.GetStatus());
    }

    /**
     * The sale receipt of the session, or the payback receipt given: each position registered with
     * its discount, then the payment, then the receipt closed. A failed step cancels the receipt.
     */
    @Override
    public ZReportResult printPayment(BigDecimal sum, boolean cashless, RefundReceipt refundReceipt) {
        connect();
        Receipt receipt = refundReceipt != null ? refundReceipt : session.getSellReceipt();
        // A given refund receipt makes a payback check whose positions use Return; otherwise the
        // session's sale receipt uses Registration.
        fptr.put_CheckType(refundReceipt != null ? CHECK_PAYBACK : CHECK_SELL);
        int code = fptr.OpenCheck();
        for (SalePosition position : receipt) {
            // Once any step fails, the remaining positions are skipped and the failing code is
            // kept.
            if (code != 0)
                break;
            fptr.put_Name(position.getUnitName());
            fptr.put_Price(position.getPrice().doubleValue());
            fptr.put_Quantity(position.getQuantity().doubleValue());
            code = refundReceipt != null ? fptr.Return() : fptr.Registration();
            // A position with total price 120 and subtotal 100 gets a discount of 20; zero or
            // negative differences register none.
            BigDecimal discount = position.getTotalPrice().subtract(position.getSubtotal());
            if (code == 0 && discount.signum() > 0) {
                fptr.put_Summ(discount.doubleValue());
                code = fptr.Discount();
            }
        }
        if (code == 0) {
            // The sum paid is the argument, not the receipt's payable amount, and goes to the
            // driver as a double.
            fptr.put_Summ(sum.doubleValue());
            fptr.put_TypeClose(cashless ? CLOSE_CASHLESS : CLOSE_CASH);
            code = fptr.Payment();
        }
        if (code == 0)
            code = fptr.CloseCheck();
        // The result is built before CancelCheck so it reports the failing step's error, not the
        // cancel's; its amount is the receipt's payable sum even on failure.
        ZReportResult result = zResult(code, receipt.getPayable());
        if (code != 0)
            fptr.CancelCheck();
        return result;
    }

    /**
     * With SkipEquipment nothing is printed and the result is null, as in emulation.
     */
    @Override
    public ZReportResult printCashOperation(BigDecimal amount, boolean put, boolean skipEquipment, String text) {
        // No connect happens in this case either.
        if (skipEquipment)
            return null;
        connect();
        fptr.put_Caption(text);
        int code = fptr.PrintString();
        if (code == 0) {
            fptr.put_Summ(amount.doubleValue());
            // The cash movement runs only after the caption printed; put selects income, otherwise
            // outcome.
            code = put ? fptr.CashIncome() : fptr.CashOutcome();
        }
        return zResult(code, amount);
    }

    @Override
    public OperationResult printText(List<String> strings) {
        connect();
        int code = 0;
        // Stops at the first failing line; an empty list returns success without printing.
        for (int i = 0; i < strings.size() && code == 0; i++) {
            fptr.put_Caption(strings.get(i));
            code = fptr.PrintString();
        }
        return result(code);
    }

    @Override
    public OperationResult printTextWithHeader(List<String> header, List<String> strings) {
        // A new list is built, so neither argument is changed.
        List<String> lines = new ArrayList<>(header);
        lines.addAll(strings);
        return printText(lines);
    }

    @Override
    public OperationResult printHeader(String header) {
        return printText(Arrays.asList(header));
    }

    @Override
    public OperationResult runCommand(String command) {
        return printText(Arrays.asList(command));
    }

    @Override
    public OperationResult runCommandWithArg(String command, String arg) {
        return printText(Arrays.asList(command, arg));
    }

    /**
     * A price label: title, price and total lines, then the barcode.
     */
    @Override
    public OperationResult printDocument(DeviceCommand command) {
        List<String> lines = new ArrayList<>();
        // Null lines are skipped, so a label may carry only some of them.
        for (String line : new String[]{command.title, command.price, command.total})
            if (line != null)
                lines.add(line);
        OperationResult result = printText(lines);
        // The barcode is printed only after every text line printed.
        if (result.resultCode == ResultCode.PE_RES_OK && command.barcode != null) {
            fptr.put_Barcode(command.barcode);
            result = result(fptr.PrintBarcode());
        }
        return result;
    }

    /**
     * The EGAIS slip of a sale: its note, then its text in groups that fit the line.
     */
    @Override
    public OperationResult printOperationResult(InformBXml slip) {
        // The line width comes from the last status the driver read.
        return printText(Arrays.asList(slip.getNote(), slip.formatText(getLineWidth())));
    }

    /**
     * Opens the drawer attached to the printer (FprintCashDrawer's call).
     */
    @Override
    public OperationResult getLastCheckResult() {
        connect();
        return result(fptr.OpenDrawer());
    }

    /**
     * Date and time of the device with its session state, serial number and model.
     */
    @Override
    public DateTimeResult readDateTimeResult() {
        connect();
        OperationResult status = result(fptr.GetStatus());
        DateTimeResult result = new DateTimeResult();
        result.resultCode = status.resultCode;
        result.errorCode = status.errorCode;
        result.errorDescription = status.errorDescription;
        Calendar time = Calendar.getInstance();
        // Filled from the driver's date and time properties even when GetStatus failed; the status
        // code tells the caller whether they are fresh.
        time.setTime(getDeviceTime());
        result.year = time.get(Calendar.YEAR);
        // Calendar months start at 0, so March, stored as 2, becomes 3.
        result.month = time.get(Calendar.MONTH) + 1;
        result.day = time.get(Calendar.DAY_OF_MONTH);
        result.hour = time.get(Calendar.HOUR_OF_DAY);
        result.minute = time.get(Calendar.MINUTE);
        result.second = time.get(Calendar.SECOND);
        result.text = "";
        result.sum = BigDecimal.ZERO;
        result.sessionOpened = fptr.get_SessionOpened();
        result.serialNumber = fptr.get_SerialNumber();
        result.realModel = fptr.get_Model();
        return result;
    }

    /**
     * The device clock as its last status reported it.
     */
    @Override
    @SuppressWarnings("deprecation")
    public Date getDeviceTime() {
        Date date = fptr.get_Date();
        Date time = fptr.get_Time();
        // The deprecated constructor takes years since 1900 and 0-based months, the same form
        // getYear and getMonth return, so the parts pass through unchanged.
        return new Date(date.getYear(), date.getMonth(), date.getDate(),
                time.getHours(), time.getMinutes(), time.getSeconds());
    }

    /**
     * Always 0: no counter is kept, so the header shows no time warning.
     */
    @Override
    public int getCounter() {
        return 0;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        // readStatus refreshes the driver first; the counters below are read even when it failed.
        OperationResult status = readStatus();
        info.resultCode = status.resultCode;
        info.errorCode = status.errorCode;
        info.errorDescription = status.errorDescription;
        info.receiptNumber = fptr.get_CheckNumber();
        info.documentNumber = fptr.get_DocNumber();
        info.sessionNumber = fptr.get_Session();
        return info;
    }

    @Override
    public CashResult getShiftState() {
        connect();
        OperationResult summ = result(fptr.GetSumm());
        CashResult result = new CashResult(summ.resultCode);
        result.errorCode = summ.errorCode;
        result.errorDescription = summ.errorDescription;
        // The driver's double is turned into a BigDecimal, e.g. 1500.5 stays 1500.5.
        result.amount = BigDecimal.valueOf(fptr.get_Summ());
        return result;
    }

    /**
     * No critical operation is tracked: a failed receipt is reported as the register's error.
     */
    @Override
    public CriticalOperation getCheckOperation() {
        return null;
    }

    @Override
    public OperationResult getLastResult() {
        // All four last-result methods rebuild a result from the driver's current result code, so
        // a zero code gives success.
        return result(fptr.get_ResultCode());
    }

    @Override
    public OperationResult getLastError() {
        return result(fptr.get_ResultCode());
    }

    @Override
    public OperationResult getDocumentResult() {
        return result(fptr.get_ResultCode());
    }

    @Override
    public OperationResult getLastOperationResult() {
        return result(fptr.get_ResultCode());
    }

    @Override
    public ZReportResult printSaleItem(String name, String barcode, BigDecimal price) {
        return printSaleItemWithTax(name, barcode, price, null);
    }

    @Override
    public ZReportResult printSaleItemWithTax(String name, String barcode, BigDecimal price, String tax) {
        connect();
        fptr.put_Name(name);
        fptr.put_Price(price.doubleValue());
        // A single unit is registered, and the result amount is the price.
        fptr.put_Quantity(1);
        if (tax != null) {
            // The tax string must be a decimal integer; anything else throws NumberFormatException
            // out of this method.
            fptr.put_TaxNumber(Integer.parseInt(tax));
        }
        return zResult(fptr.Registration(), price);
    }
}
