/*
 * Runs the payment screen for the sell receipt held in storage. It maps coupon number ranges to
 * the configured group percentages and tracks in amountEntered whether the current discount came
 * from a coupon or a client lookup. That flag lets validateDiscount accept a percent above the
 * configured maximum only for those two sources. Typed amounts or percents clear it.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment;

import android.content.res.Resources;
import android.view.View;

import java.math.BigDecimal;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.ui.ViewUtils;

public class SellPaymentFragment extends ReceiptPaymentFragment {

	private boolean amountEntered = false;

	public static SellPaymentFragment newInstance() {
		return new SellPaymentFragment();
	}

	@Override
	public void onCouponEntered(int coupon) {
		// If performOperation returns false for the discount right, the coupon is ignored and
		// totals are not repainted.
		if (performOperation(UserRight.CASH_OPERATIONS_SELL_ADDITIONAL_DOCUMENT_DISCOUNT)) {

			applyCoupon(coupon);
			updateTotals();
		}
	}

	@Override
	protected boolean validateDiscount() {
		boolean result = false;
		// Example with a maximum of 10: percent -1 is rejected with wrongDiscountMessage. A typed
		// 15 shows discountLimitMessage, while 15 from a coupon passes, and 10 passes either way.
		if (discountPercent.compareTo(BigDecimal.ZERO) < 0) {
			showMessage(wrongDiscountMessage);
		} else if (discountPercent.compareTo(
				AppSettings.getInstance().getMaxTotalDiscount()) > 0) {
			if (amountEntered) {
				result = true;
			} else {
				showMessage(discountLimitMessage);
			}
		} else {
			result = true;
		}
		return result;
	}

	protected void setDiscountAmount(BigDecimal discountAmount) {
		Receipt order = getReceipt();
		this.discountAmount = discountAmount;
		order.setDiscount(discountAmount);
		// After the new discount is set, the percent is read back from the receipt's getTotal().
		// Coupon and phone are cleared, which is why callers that must keep them save and restore
		// them.
		this.discountPercent = order.getTotal();
		this.couponNumber = 0;
		this.phoneNumber = "";

		applyDiscountToOrder();
		this.amountEntered = false;
	}

	@Override
	protected void setDiscountPercent(BigDecimal discountPercent) {
		this.discountPercent = discountPercent;
		// The amount is derived from the receipt amount and the new percent. Coupon and phone are
		// cleared, as they are for a typed amount.
		this.discountAmount = MoneyMath.applyPercent(getReceipt().getAmount(), discountPercent);
		this.couponNumber = 0;
		this.phoneNumber = "";

		applyDiscountToOrder();
		this.amountEntered = false;
	}

	@Override
	protected void applyCoupon(int coupon){
		// Example: 150000 uses group 1, 250000 uses group 2 and 399999 uses group 3. 99999 or
		// 400000 give zero percent.
		if (coupon >= 100000 && coupon <= 199999) {
			discountPercent = AppSettings.getInstance().getGroup1Discount();
		} else if (coupon >= 200000 && coupon <= 299999) {
			discountPercent = AppSettings.getInstance().getGroup2Discount();
		} else if (coupon >= 300000 && coupon <= 399999) {
			discountPercent = AppSettings.getInstance().getGroup3Discount();
		} else {
			discountPercent = BigDecimal.ZERO;
		}
		discountAmount = MoneyMath.applyPercent(getReceipt().getAmount(), this.discountPercent);
		// setDiscountAmount clears couponNumber and amountEntered and rewrites discountPercent
		// from the receipt. So the coupon is restored and the flag set only afterwards, followed
		// by a second copy to the receipt.
		this.setDiscountAmount(discountAmount);

		this.couponNumber = coupon;

		applyDiscountToOrder();
		amountEntered = true;
	}

	@Override
	protected void setPhoneAndSum(String phone, BigDecimal sum){
		super.setPhoneAndSum(phone, sum);
		amountEntered = true;
	}

	@Override
	protected void updateDiscountVisibility(){
		AppSettings settings = AppSettings.getInstance();
		// Fields are refreshed first. The four discount editors are then enabled only with the
		// discount right, and the phone field is shown only when YClients is configured; INVISIBLE
		// keeps its space in the layout.
		updateTotals();
		boolean allow = performOperation(UserRight.CASH_OPERATIONS_SELL_ADDITIONAL_DOCUMENT_DISCOUNT);
		ViewUtils.setEditEnabled(editDiscount, allow);
		ViewUtils.setEditEnabled(editDiscountPercent, allow);
		ViewUtils.setEditEnabled(editCoupon, allow);
		ViewUtils.setEditEnabled(editPhone, allow);
		editPhone.setVisibility(settings.isYclientsConfigured() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected Receipt getReceipt(){
		return storage.getSellReceipt();
	}

	@Override
	protected void prepareView() {
		// Loads the two validation messages from resources.
		Resources res = getResources();
		wrongDiscountMessage = res
				.getString(R.string.payment_f_msg_wrong_discount);
		discountLimitMessage = res
				.getString(R.string.payment_f_msg_discount_limit);
	}
}
