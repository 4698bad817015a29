/*
 * Behaves as a payment terminal without hardware: connect and every operation return PE_RES_OK at
 * once, and isPhysical is false. Each operation returns a document with the same type numbers as
 * PaycardDevice (1 purchase, 2 refund, 4 repeat, 5 report), an empty RRN and response code 0. The
 * class holds no state, so the printer driver, the listener and the reference number it receives
 * are ignored.
 */
package ru.obvonex.tabletpos.engine.payment;

import com.obvonex.drivers.fptr.IFptr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.Lifecycle;
import ru.obvonex.tabletpos.engine.payment2.PaymentResult;
import ru.obvonex.tabletpos.engine.payment2.PaymentStatus;

/**
 * Платежное устройство-заглушка: все операции завершаются успешно.
 */
public class StubPaymentDevice implements PaymentDevice {
    @Override
    public boolean isPhysical() {
        // false marks this as a non-hardware device.
        return false;
    }

    @Override
    public void setFptr(IFptr fptr) {
    }

    @Override
    public void setProgressListener(Lifecycle listener) {
    }

    @Override
    public PaymentResult connect() {
        return new PaymentResult(PaymentStatus.PE_RES_OK);
    }

    @Override
    public void disconnect() {
    }

    @Override
    public PaymentResult purchase(BigDecimal amount) {
        PaymentResult result;

        result = new PaymentResult(PaymentStatus.PE_RES_OK);
        result.document = buildResult(1, amount);

        return result;
    }

    @Override
    public PaymentResult refund(BigDecimal amount, String referenceNumber) {
        PaymentResult result;

        result = new PaymentResult(PaymentStatus.PE_RES_OK);
        // The reference number argument does not reach the document; its RRN is always empty.
        result.document = buildResult(2, amount);

        return result;
    }

    @Override
    public PaymentResult payByCard() {
        PaymentResult result;

        result = new PaymentResult(PaymentStatus.PE_RES_OK);
        // The repeat uses a zero sum, because no previous operation is stored between calls.
        result.document = buildResult(4, BigDecimal.ZERO);

        return result;
    }

    @Override
    public PaymentResult printReport() {
        PaymentResult result;

        result = new PaymentResult(PaymentStatus.PE_RES_OK);
        result.document = buildResult(5, BigDecimal.ZERO);

        return result;
    }

    @Override
    public List<String> getReceiptLines() {
        // There is never receipt text, so callers get an empty list.
        return new ArrayList<>();
    }

    @Override
    public void release() {
    }

    private PaymentAuth buildResult(int type, BigDecimal amount) {
        PaymentAuth auth;

        auth = new PaymentAuth();
        auth.operType = type;
        auth.currency = "643";
        auth.sum = amount;
        // Empty rather than null, including for type 5, where PaycardDevice sets rrn to null.
        auth.rrn = "";
        // Zero is the value PaycardDevice writes on success, so each document here reads as
        // successful.
        auth.responseCode = 0;

        return auth;
    }
}
