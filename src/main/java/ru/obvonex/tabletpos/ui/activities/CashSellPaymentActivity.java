/*
 * Runs the cash payment step of a sale in two stages: a sum-selection fragment, then a payment
 * process fragment under the tag "TAG_CASH_SELL_PAYMENT_PROCESS_FRAGMENT". The process stage
 * starts in one of three ways: the user picks a sum, the intent asks for no change, or a session
 * is being restored. The tag lookup is how back handling, content creation and showProcessFragment
 * tell which stage is on screen. Access to the screen depends on the CASH_OPERATIONS_SELL right.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.Clearable;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.Refreshable;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.BaseCashPaymentFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.CashSellPaymentFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.process.PaymentProcessFragment;

public class CashSellPaymentActivity extends AbstractActivity implements Refreshable, Clearable, BaseCashPaymentFragment.PaymentCallback {
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.cash_payment, menu);
      return true;
   }

   @Override
   public void onBackPressed() {
      // While the process fragment is shown, back resets it instead of leaving; the cast needs
      // that fragment to implement FragmentComponent.
      FragmentComponent fragment = (FragmentComponent) getSupportFragmentManager().findFragmentByTag("TAG_CASH_SELL_PAYMENT_PROCESS_FRAGMENT");
      if (fragment == null) {
         super.onBackPressed();
      } else {
         fragment.onReset();
      }
   }

   private void showProcessFragment() {
      // The tag check stops a second call, for example from onPostInit and then a user selection,
      // from replacing a process fragment that is already shown.
      if (null == getSupportFragmentManager().findFragmentByTag("TAG_CASH_SELL_PAYMENT_PROCESS_FRAGMENT")) {
         ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
           actionBar.hide();
        }
         // Replace, not add, so the sum-selection fragment is removed from the container.
         getSupportFragmentManager().beginTransaction().replace(R.id.container, PaymentProcessFragment.newInstance(OperationType.SELL),
               "TAG_CASH_SELL_PAYMENT_PROCESS_FRAGMENT").commit();
      }
   }

   @Override
   protected boolean isEditMode() {
      return performOperation(UserRight.CASH_OPERATIONS_SELL);
   }

   @Override
   protected void onBindControls() {

   }

   @Override
   protected void onPostInit() {
     // With the no-change extra set and initialized still false, the full payable amount of the
     // sell receipt becomes the sum and sum selection is skipped.
     if (!initialized && getIntent().getBooleanExtra("EXTRA_NAME_CASH_SELL_NO_CHANGE", false)) {
       onSumSelected(sessionManager.getSellReceipt().getPayable());
     }
   }

   @Override
   protected void onCreateContent(Bundle savedInstanceState) {
      setContentView(R.layout.activity_cash_sell_payment);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        // After recreation the fragment manager has already restored the process fragment, so the
        // action bar must be hidden again here.
        if (getSupportFragmentManager().findFragmentByTag("TAG_CASH_SELL_PAYMENT_PROCESS_FRAGMENT") != null) {
          actionBar.hide();
        }
     }

      // On recreation the fragment manager restores fragments itself; adding one again would put a
      // duplicate in the container.
      if (savedInstanceState == null) {
         if (isRestoringSession()) {
            showProcessFragment();
         } else {
            getSupportFragmentManager().beginTransaction().add(R.id.container, CashSellPaymentFragment.newInstance(),
                  "TAG_CASH_SELL_PAYMENT_FRAGMENT").commit();
         }
      }
      setDialogSize();
   }

   @Override
   public void onSumSelected(BigDecimal paymentSum) {
      // The cash (not cashless) flag and the sum are stored before the process fragment is shown, so it starts
      // with these values.
      sessionManager.setSellFiscalReceipt(false);
      sessionManager.setSellInputSum(paymentSum);
      showProcessFragment();
   }

   @Override
   public void clear() {
      // CLEAR_TOP makes an existing EditSellReceiptActivity in the task come to the front, with
      // the activities above it closed.
      Intent intent = new Intent(this, EditSellReceiptActivity.class);
     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivityForResult(intent, requestCodeFor(EditSellReceiptActivity.class));
   }

   @Override
   public void refresh() {
      // Calls the base onBackPressed directly, skipping this class's override, so the process
      // fragment is not reset and the activity closes.
      super.onBackPressed();
   }

  @Override
  protected boolean redirectToStartIfPending() {
    redirectHandled = true;
    return false;
  }
}
