/*
 * Base for the receipt payment screen, leaving the payment fragment and receipt deletion to
 * subclasses. onCreateContent installs the layout and reuses or adds the payment fragment under a
 * fixed tag. The barcode controller hands any input that reaches full number length and holds only
 * digits to that fragment as a coupon number. The options menu either restarts scanning or asks
 * for confirmation before calling deleteReceipt.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import org.apache.commons.lang3.BooleanUtils;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.ReceiptPaymentFragment;
import ru.obvonex.tabletpos.ui.dialog.ConfirmDialog;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;

public abstract class ReceiptPaymentActivity extends AbstractActivity implements ReceiptPaymentFragment.PaymentCallback {

    protected ReceiptPaymentFragment paymentFragment;

    @Override
    protected BarcodeInputBase createController() {
        return new BarcodeInputBase(engineState, this) {
            @Override
            protected void setText(String text) {
                super.setText(text);
                // Input is passed on only when it is exactly Limits.MAX_NUMBER_LENGTH characters
                // long and made only of digits. Shorter input just keeps accumulating in the
                // controller.
                if (this.text.length() == Limits.MAX_NUMBER_LENGTH && this.text.matches("[0-9]+")) {
                    // The field is only assigned in onCreateContent, so input that arrives before
                    // then is dropped instead of dereferencing null.
                    if (paymentFragment != null) {
                        paymentFragment.onCouponEntered(Integer.parseInt(this.text));
                    }
                }
            }
        };
    }

    @Override
    protected void onBindControls() {

    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        setContentView(R.layout.activity_receipt_payment);

        // Looking the fragment up by tag first picks up the instance the fragment manager restores
        // after the activity is recreated. Without this, a second fragment would be added over it
        // in the same container.
        paymentFragment = (ReceiptPaymentFragment)getSupportFragmentManager().findFragmentByTag("TAG_RECEIPT_PAYMENT_FRAGMENT");
        if (paymentFragment == null) {
            paymentFragment = createPaymentFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, paymentFragment,
                    "TAG_RECEIPT_PAYMENT_FRAGMENT").commit();
        }

        setDialogSize();
    }

    @Override
    protected void onPostInit() {

    }

    protected abstract ReceiptPaymentFragment createPaymentFragment();

    protected abstract void deleteReceipt();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.receipt_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_scan:
                refreshController();
                break;
            case R.id.action_delete:
                // BooleanUtils.isTrue treats null like false, so closing the dialog without a
                // choice never deletes the receipt.
                ConfirmDialog.ConfirmCallback c = new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onResult(Boolean result) {
                        if (BooleanUtils.isTrue(result))
                            deleteReceipt();
                    }
                };
                Resources r = getResources();
                ConfirmDialog cd = new ConfirmDialog(this, r.getString(R.string.delete_receipt_text), r.getString(R.string.delete_receipt_header), c);
                cd.setPositiveText(r.getString(R.string.delete_receipt_positive_btn_text));
                cd.setPositiveTextColor(getResources().getColor(R.color.dialog_button_textcolor_red));
                cd.setNegativeText(r.getString(R.string.delete_receipt_negative_btn_text));
                cd.show();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
