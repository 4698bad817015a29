/*
 * Drives a card payment terminal through the Paycard driver and, for one model, routes the
 * terminal's pin pad and modem through a linked fiscal printer driver. The constructor creates the
 * driver. connect() applies model-specific settings from AppSettings and enables the device.
 * purchase, refund, payByCard and printReport each return not initialized unless the driver exists
 * and reports itself enabled. Each of them sets driver properties and then runs
 * PrepareAuthorization and Authorization (or BeginReport and EndReport), turning any negative
 * driver code into a pay-system error. Successful purchases and refunds are saved to AppSettings
 * so that payByCard can repeat them, and getReceiptLines reads the driver's text afterwards.
 */
package ru.obvonex.tabletpos.engine.payment;

import android.content.Context;

import com.obvonex.drivers.fptr.IFptr;
import com.obvonex.drivers.paycard.IPaycard;
import com.obvonex.drivers.paycard.Paycard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.Lifecycle;
import ru.obvonex.tabletpos.engine.error2.EngineException;
import ru.obvonex.tabletpos.engine.payment2.PaymentResult;
import ru.obvonex.tabletpos.engine.payment2.PaymentStatus;
import ru.evotor.utils.AbbreviationUtils;

/**
 * Платежное устройство на основе драйвера Paycard.
 */
public class PaycardDevice implements PaymentDevice {
    /**
     * Null when driver creation failed or after release; every public operation checks for that and reports not
     * initialized.
     */
    private volatile IPaycard paycard = null;
    /**
     * Non-null only when setFptr was called while the one model it checks was configured; while
     * null, connect() and disconnect() skip pin pad and modem power handling.
     */
    private volatile IFptr fptr = null;
    /**
     * Optional; notifyProgress does nothing while this is null.
     */
    private volatile Lifecycle listener = null;
    /**
     * Receipt width in characters. It stays 32 until connect() reads it from a linked printer, is
     * passed to the driver for every operation, and is used to wrap the lines returned by
     * getReceiptLines.
     */
    private int charLineLength = 32;

    /**
     * Used to create the driver, to resolve private directories for PathAC and to load error
     * messages.
     */
    private final Context context;

    public PaycardDevice(Context context) {
        this.context = context;
        // If creation fails, paycard stays null and later calls report not initialized instead of
        // throwing.
        initPaycard();
    }

    @Override
    public void release() {
        // disconnect() runs first because it still needs the driver to power off peripherals and
        // disable the device; destroy comes last.
        disconnect();
        if (paycard != null) {
            paycard.destroy();
            // With the field cleared, a second release (for example from finalize after an
            // explicit call) returns from disconnect() at once and skips destroy.
            paycard = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Override
    public boolean isPhysical() {
        return true;
    }

    @Override
    public void setFptr(IFptr fptr) {
        // The model is read when this is called. For any other model the printer driver is
        // dropped, so a later connect() leaves the printer's peripherals alone.
        if (AppSettings.getInstance().getPaymentSystemModel() == PaymentModel.FPRINT_PAY_01)
            this.fptr = fptr;
        else
            this.fptr = null;
    }

    @Override
    public void setProgressListener(Lifecycle listener) {
        this.listener = listener;
    }

    @Override
    public PaymentResult connect() {
        AppSettings settings;
        PaymentResult result;

        settings = AppSettings.getInstance();

        result = new PaymentResult(PaymentStatus.PE_RES_OK);
        // configureDevice is reached only when the driver exists. A model it has no settings for
        // returns false and is reported the same way as a missing driver.
        if (paycard == null || !configureDevice()) {
            markNotInitialized(result);
            return result;
        }

        try {
            // Each driver call goes through checkCode, so a negative result jumps to the catch.
            // The catch records the driver's result code and description and disables the device
            // again.
            checkCode(paycard.put_DeviceEnabled(true));
            if (fptr != null) {
                charLineLength = fptr.get_CharLineLength();

                // The pin pad handle comes from the printer driver, and mode 2 is set on the
                // printer before the pin pad is powered on.
                checkCode(paycard.put_PinPadDevice(fptr.get_PinPadDevice()));
                fptr.put_PinPadMode(2);
                checkCode(fptr.PowerOnPinPad());

                // The modem is wired and powered only for the MODEM connection type, which matches
                // the ModemMode setting written in configureDevice.
                if (settings.getPaymentTerminalInternetConnectionType().equals(PaymentConnectionType.MODEM)) {
                    checkCode(paycard.put_ModemDevice(fptr.get_ModemDevice()));
                    fptr.put_ModemMode(2);
                    checkCode(fptr.PowerOnModem());
                }
            }
        } catch (EngineException ex) {
            markPaySystemError(result);
            // After this, every operation fails its enabled check and returns not initialized
            // until connect() succeeds.
            paycard.put_DeviceEnabled(false);

            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public void disconnect() {
        AppSettings settings;

        settings = AppSettings.getInstance();

        if (paycard == null) {
            return;
        }

        if (fptr != null) {
            // Mirrors connect(): the pin pad is powered off whenever a printer is linked, and the
            // modem only for MODEM connections. Return codes are not checked here.
            fptr.PowerOffPinPad();

            if (settings.getPaymentTerminalInternetConnectionType().equals(PaymentConnectionType.MODEM)) {
                fptr.PowerOffModem();
            }
        }

        paycard.put_DeviceEnabled(false);
    }

    @Override
    public PaymentResult purchase(BigDecimal amount) {
        PaymentResult result;

        result = new PaymentResult(PaymentStatus.PE_RES_OK);

        // The listener is started only after this check, and the finally block stops it on every
        // later return path, so start and stop always come in pairs.
        if (paycard == null || !paycard.get_DeviceEnabled()) {
            markNotInitialized(result);
            return result;
        }

        notifyProgress(true);

        try {
            try {
                // Purchase sends operation type 0 with an empty reference number; refund differs
                // only in type 1 and the caller's reference.
                checkCode(paycard.put_AuthorizationType(2));
                checkCode(paycard.put_OperationType(0));
                checkCode(paycard.put_Sum(amount.doubleValue()));
                paycard.put_Currency("643");
                paycard.put_ReferenceNumber("");
                paycard.put_CharLineLength(charLineLength);
            } catch (EngineException ex) {
                markPaySystemError(result);
                return result;
            }

            try {
                checkCode(paycard.PrepareAuthorization());
            } catch (EngineException ex) {
                markPaySystemError(result);
                return result;
            }
            try {
                checkCode(paycard.Authorization());
            } catch (EngineException ex) {
                markPaySystemError(result);
                // A failed authorization, unlike earlier failures, still returns a type 1 document
                // carrying the driver's reference number and response code.
                result.document = buildTransaction(1, amount, false);
                return result;
            }
        } finally {
            notifyProgress(false);
        }

        // On success responseCode is 0, and storeAuthorization saves the type, sum and RRN for
        // payByCard.
        result.document = buildTransaction(1, amount, true);
        storeAuthorization(result.document);

        return result;
    }

    @Override
    public PaymentResult refund(BigDecimal amount, String referenceNumber) {
        PaymentResult result;

        result = new PaymentResult(PaymentStatus.PE_RES_OK);

        if (paycard == null || !paycard.get_DeviceEnabled()) {
            markNotInitialized(result);
            return result;
        }

        notifyProgress(true);

        try {
            try {
                checkCode(paycard.put_AuthorizationType(2));
                checkCode(paycard.put_OperationType(1));
                checkCode(paycard.put_Sum(amount.doubleValue()));
                paycard.put_Currency("643");
                paycard.put_ReferenceNumber(referenceNumber);
                paycard.put_CharLineLength(charLineLength);
            } catch (EngineException ex) {
                markPaySystemError(result);
                return result;
            }

            try {
                checkCode(paycard.PrepareAuthorization());
            } catch (EngineException ex) {
                markPaySystemError(result);
                return result;
            }
            try {
                checkCode(paycard.Authorization());
            } catch (EngineException ex) {
                markPaySystemError(result);
                result.document = buildTransaction(2, amount, false);
                return result;
            }
        } finally {
            notifyProgress(false);
        }

        result.document = buildTransaction(2, amount, true);
        // A successful refund replaces the saved purchase. Its type 2 maps to device operation 3
        // in toDeviceOperation, so the next payByCard repeats this refund.
        storeAuthorization(result.document);

        return result;
    }

    @Override
    public PaymentResult payByCard() {
        AppSettings settings;
        PaymentResult result;

        settings = AppSettings.getInstance();

        result = new PaymentResult(PaymentStatus.PE_RES_OK);

        if (paycard == null || !paycard.get_DeviceEnabled()) {
            markNotInitialized(result);
            return result;
        }

        notifyProgress(true);

        try {
            try {
                checkCode(paycard.put_AuthorizationType(2));
                // A saved type other than 1 or 2 maps to -1 and is passed to the driver as is;
                // checkCode then judges the driver's return value.
                checkCode(paycard.put_OperationType(toDeviceOperation(settings.getPaycardLastOperationType())));
                checkCode(paycard.put_Sum(settings.getPaycardLastOperationSum().doubleValue()));
                paycard.put_Currency("643");
                paycard.put_ReferenceNumber(settings.getPaycardLastOperationRrn());
                paycard.put_CharLineLength(charLineLength);
            } catch (EngineException ex) {
                markPaySystemError(result);
                return result;
            }

            try {
                checkCode(paycard.PrepareAuthorization());
            } catch (EngineException ex) {
                markPaySystemError(result);
                return result;
            }
            try {
                checkCode(paycard.Authorization());
            } catch (EngineException ex) {
                markPaySystemError(result);
                result.document = buildTransaction(4, settings.getPaycardLastOperationSum(), false);
                return result;
            }
        } finally {
            notifyProgress(false);
        }

        // This result is not stored, so repeated calls keep repeating the same saved operation.
        result.document = buildTransaction(4, settings.getPaycardLastOperationSum(), true);

        return result;
    }

    @Override
    public PaymentResult printReport() {
        PaymentResult result;

        result = new PaymentResult(PaymentStatus.PE_RES_OK);

        if (paycard == null || !paycard.get_DeviceEnabled()) {
            markNotInitialized(result);
            return result;
        }

        notifyProgress(true);

        try {
            try {
                // Report type 0 needs no amount; the resulting document has type 5, a zero sum and
                // no RRN.
                checkCode(paycard.put_ReportType(0));
                checkCode(paycard.put_CharLineLength(charLineLength));
            } catch (EngineException ex) {
                markPaySystemError(result);
                return result;
            }

            try {
                // EndReport runs only if BeginReport succeeded. A failure in either one still
                // returns a type 5 document with the driver's response code.
                checkCode(paycard.BeginReport());
                checkCode(paycard.EndReport());
            } catch (EngineException ex) {
                markPaySystemError(result);
                result.document = buildTransaction(5, BigDecimal.ZERO, false);
                return result;
            }
        } finally {
            notifyProgress(false);
        }

        result.document = buildTransaction(5, BigDecimal.ZERO, true);

        return result;
    }

    @Override
    public List<String> getReceiptLines() {
        // Without a driver the result is an empty list; otherwise it is the driver's last text
        // split into chunks of charLineLength.
        return paycard == null
                ? new ArrayList<>()
                : AbbreviationUtils.splitByLength(paycard.get_Text(), charLineLength);
    }

    /**
     * Only a NullPointerException from construction or create is caught; any other exception
     * propagates out of the constructor.
     */
    private void initPaycard() {
        try {
            paycard = new Paycard();
            paycard.create(context);
        } catch (NullPointerException ex) {
            paycard = null;
        }
    }

    /**
     * Настраивает драйвер под выбранную модель терминала.
     * @return false, если модель не поддерживается
     */
    private boolean configureDevice() {
        AppSettings settings;

        settings = AppSettings.getInstance();

        // Each supported model sets Protocol, PathAC (a private app directory that getDir creates
        // if missing) and its link settings, then applies them. EMULATOR and ICMP have no case
        // here and return false.
        switch (settings.getPaymentSystemModel()) {
            case FPRINT_PAY_01: {
                paycard.put_DeviceSingleSetting("Protocol", 9);

                paycard.put_DeviceSingleSetting("PathAC", context.getDir(
                        context.getString(R.string.payment_system_arcus_folder_name),
                        Context.MODE_PRIVATE).getPath());

                // ModemMode is "1" only for the MODEM connection type, matching the modem power-on
                // in connect().
                paycard.put_DeviceSingleSetting(
                        "ModemMode",
                        settings.getPaymentTerminalInternetConnectionType().equals(PaymentConnectionType.MODEM)
                                ? "1"
                                : "0");

                paycard.ApplySingleSettings();

                return true;
            }
            // This model connects over TCPIP to the address and port from settings, with ModemMode
            // fixed at "0".
            case D200: {
                paycard.put_DeviceSingleSetting("Protocol", 11);

                paycard.put_DeviceSingleSetting("PathAC", context.getDir(
                        PaymentProtocol.SBERBANK.getFolderName(),
                        Context.MODE_PRIVATE).getPath());

                paycard.put_DeviceSingleSetting("ModemMode", "0");

                paycard.put_DeviceSingleSetting("IPAddress", settings.getPaymentTerminalIPAddress());
                paycard.put_DeviceSingleSetting("IPPort", settings.getPaymentTerminalIPPort());
                paycard.put_DeviceSingleSetting("Port", "TCPIP");

                paycard.ApplySingleSettings();
                paycard.put_DeviceEnabled(true);

                return true;
            }
            case IPP320: {
                paycard.put_DeviceSingleSetting("Port", "USB");

                // The protocol constant supplies both the driver code and the PathAC folder, so
                // both depend on PaymentProtocol.loadValues having run.
                PaymentProtocol protocol = AppSettings.getInstance().getPaymentSystemIpp320ProtocolType();
                paycard.put_DeviceSingleSetting("Protocol", protocol.getCode());

                paycard.put_DeviceSingleSetting("PathAC", context.getDir(
                        protocol.getFolderName(),
                        Context.MODE_PRIVATE).getPath());

                paycard.put_DeviceSingleSetting("Pid", 40);
                paycard.put_DeviceSingleSetting("Vid", 1947);

                paycard.ApplySingleSettings();
                paycard.put_DeviceEnabled(true);

                return true;
            }
        }

        return false;
    }

    /**
     * Reads the driver's state after an operation. The RRN comes from the driver for every type
     * except 5 (reports), which get null. responseCode is 0 on success and otherwise is the
     * driver's response code.
     */
    private PaymentAuth buildTransaction(int type, BigDecimal amount, boolean isOk) {
        PaymentAuth auth;

        auth = new PaymentAuth();
        auth.operType = type;
        auth.currency = "643";
        auth.sum = amount;
        auth.rrn = ((type != 5)
                ? paycard.get_ReferenceNumber()
                : null);
        auth.responseCode = isOk
                ? 0
                : paycard.get_ResponseCode();

        return auth;
    }

    /**
     * Zero and positive driver results count as success; any negative result throws.
     */
    private void checkCode(int code) throws EngineException {
        if (code >= 0) {
            return;
        }

        throw new EngineException();
    }

    /**
     * Преобразует сохранённый тип операции в код операции драйвера.
     */
    private int toDeviceOperation(int dbOperationType) {
        // Saved type 1 (what purchase produces) maps to 2, and type 2 (refund) maps to 3. Anything
        // else, including 4 or 5, maps to -1.
        int deviceOperation = -1;
        switch (dbOperationType) {
            case 1: {
                deviceOperation = 2;
                break;
            }
            case 2: {
                deviceOperation = 3;
                break;
            }
        }

        return deviceOperation;
    }

    private void markNotInitialized(PaymentResult result) {
        result.status = PaymentStatus.PE_ERR_DRV_NOT_INITIALIZED;
        // The message comes from resources, not from the driver, so this also works when paycard
        // is null.
        result.message = context.getResources().getString(R.string.error_payment_device_not_connected);
    }

    private void markPaySystemError(PaymentResult result) {
        result.status = PaymentStatus.PE_ERR_PAY_SYSTEM_ERROR;
        // Reads from the driver, so paycard must be non-null; each caller reaches this only after
        // a null check.
        result.count = paycard.get_ResultCode();
        result.message = paycard.get_ResultDescription();
    }

    private void storeAuthorization(PaymentAuth auth) {
        AppSettings settings;

        settings = AppSettings.getInstance();
        // A document for which isSuccessful() is false is not saved, and the previously saved
        // operation stays in place.
        if (auth == null || !auth.isSuccessful()) {
            return;
        }

        settings.setPaycardLastOperationType(auth.operType);
        settings.setPaycardLastOperationSum(auth.sum);
        settings.setPaycardLastOperationRrn(auth.rrn);
    }

    private void notifyProgress(boolean progress) {
        if (listener != null) {
            if (progress) {
                listener.start();
            } else {
                listener.stop();
            }
        }
    }
}
