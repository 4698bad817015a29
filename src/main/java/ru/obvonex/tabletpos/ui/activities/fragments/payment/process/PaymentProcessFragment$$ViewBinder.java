/*
 * Binds the payment process fragment's views for ButterKnife. bind looks up each required view by
 * its resource id in the source, casts it to the field's widget type and stores it on the target.
 * unbind sets the same twelve fields back to null. The quoted field names appear only in the
 * library's error messages.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment.process;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import mbanje.kurt.fabbutton.FabButton;

import ru.obvonex.tabletpos.R;

public class PaymentProcessFragment$$ViewBinder<T extends PaymentProcessFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks any of these ids makes findRequiredView throw
   * instead of leaving a null field; castView likewise fails if the view is not of the expected
   * widget class.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The one local view variable is reused for each lookup, so the id and the description string
    // must stay in step with the field assigned on the following line.
    view = finder.findRequiredView(source, R.id.indeterminate, "field 'indeterminate'");
    target.indeterminate = (FabButton) finder.castView(view, R.id.indeterminate, "field 'indeterminate'");
    view = finder.findRequiredView(source, R.id.text_payment_process, "field 'textPaymentProcess'");
    target.textPaymentProcess = (TextView) finder.castView(view, R.id.text_payment_process, "field 'textPaymentProcess'");
    view = finder.findRequiredView(source, R.id.text_payment_state, "field 'textPaymentState'");
    target.textPaymentState = (TextView) finder.castView(view, R.id.text_payment_state, "field 'textPaymentState'");
    // Values and captions have separate ids: text_total_sum_value fills textTotalSum, while
    // text_total_sum fills textTotalSumCaption further down.
    view = finder.findRequiredView(source, R.id.text_total_sum_value, "field 'textTotalSum'");
    target.textTotalSum = (TextView) finder.castView(view, R.id.text_total_sum_value, "field 'textTotalSum'");
    view = finder.findRequiredView(source, R.id.text_input_sum_value, "field 'textInputSum'");
    target.textInputSum = (TextView) finder.castView(view, R.id.text_input_sum_value, "field 'textInputSum'");
    view = finder.findRequiredView(source, R.id.text_change_sum_value, "field 'textChangeSum'");
    target.textChangeSum = (TextView) finder.castView(view, R.id.text_change_sum_value, "field 'textChangeSum'");
    view = finder.findRequiredView(source, R.id.text_total_sum, "field 'textTotalSumCaption'");
    target.textTotalSumCaption = (TextView) finder.castView(view, R.id.text_total_sum, "field 'textTotalSumCaption'");
    view = finder.findRequiredView(source, R.id.text_input_sum, "field 'textInputSumCaption'");
    target.textInputSumCaption = (TextView) finder.castView(view, R.id.text_input_sum, "field 'textInputSumCaption'");
    view = finder.findRequiredView(source, R.id.text_change_sum, "field 'textChangeSumCaption'");
    target.textChangeSumCaption = (TextView) finder.castView(view, R.id.text_change_sum, "field 'textChangeSumCaption'");
    view = finder.findRequiredView(source, R.id.button_first, "field 'buttonFirst'");
    target.buttonFirst = (Button) finder.castView(view, R.id.button_first, "field 'buttonFirst'");
    view = finder.findRequiredView(source, R.id.button_second, "field 'buttonSecond'");
    target.buttonSecond = (Button) finder.castView(view, R.id.button_second, "field 'buttonSecond'");
    view = finder.findRequiredView(source, R.id.send_receipt, "field 'sendReceipt'");
    target.sendReceipt = (Button) finder.castView(view, R.id.send_receipt, "field 'sendReceipt'");
  }

  /**
   * Clears the field references so the fragment holds none of the views after unbinding; it must
   * list exactly the fields that bind assigns.
   */
  @Override public void unbind(T target) {
    target.indeterminate = null;
    target.textPaymentProcess = null;
    target.textPaymentState = null;
    target.textTotalSum = null;
    target.textInputSum = null;
    target.textChangeSum = null;
    target.textTotalSumCaption = null;
    target.textInputSumCaption = null;
    target.textChangeSumCaption = null;
    target.buttonFirst = null;
    target.buttonSecond = null;
    target.sendReceipt = null;
  }
}
