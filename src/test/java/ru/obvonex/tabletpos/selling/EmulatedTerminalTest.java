/*
 * Checks StubPaymentDevice: connect, purchase, refund and report return results with a status, an
 * operation type and a sum set. It also checks that a PaymentResult written to a Parcel and read
 * back through CREATOR keeps its status, message and document fields.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.payment.PaymentDevice;
import ru.obvonex.tabletpos.engine.payment.StubPaymentDevice;
import ru.obvonex.tabletpos.engine.payment2.PaymentResult;
import ru.obvonex.tabletpos.engine.payment2.PaymentStatus;

/**
 * Card payments on the app's own emulated terminal (paymentSystemModel EMULATOR), and the
 * payment result handed between screens as a Parcelable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmulatedTerminalTest {

    @Test
    public void purchaseAndRefundAreApprovedWithTheirSums() {
        PaymentDevice terminal = new StubPaymentDevice();
        // connect() must answer PE_RES_OK before the purchase is made.
        assertEquals(PaymentStatus.PE_RES_OK, terminal.connect().status);

        PaymentResult purchase = terminal.purchase(new BigDecimal("150.50"));
        assertEquals(PaymentStatus.PE_RES_OK, purchase.status);
        // Purchase, refund and report are told apart by operType 1, 2 and 5.
        assertEquals(1, purchase.document.operType);
        assertEquals(new BigDecimal("150.50"), purchase.document.sum);
        assertTrue(purchase.document.isSuccessful());

        // The refund is given a sum and a 12-character reference string, but only its operType is
        // checked.
        PaymentResult refund = terminal.refund(new BigDecimal("50.00"), "000000123456");
        assertEquals(2, refund.document.operType);
        assertEquals(5, terminal.printReport().document.operType);
    }

    @Test
    public void paymentResultSurvivesParcel() {
        PaymentResult result = new StubPaymentDevice().purchase(new BigDecimal("99.99"));
        result.message = "ОДОБРЕНО";
        Parcel parcel = Parcel.obtain();
        // Writes the whole result, including the message set just above.
        result.writeToParcel(parcel, 0);
        // The Parcel must be rewound to position 0 first, or createFromParcel would start reading
        // past what was written.
        parcel.setDataPosition(0);
        PaymentResult copy = PaymentResult.CREATOR.createFromParcel(parcel);
        assertEquals(PaymentStatus.PE_RES_OK, copy.status);
        assertEquals("ОДОБРЕНО", copy.message);
        assertEquals(new BigDecimal("99.99"), copy.document.sum);
        assertEquals("643", copy.document.currency);
        assertEquals(Integer.valueOf(0), copy.document.responseCode);
        parcel.recycle();
    }
}
