/*
 * Runs the shared payment screen for a receipt. It shows the receipt's price, position count,
 * payable total, discount amount, discount percent, coupon and phone, and calls one of the host's
 * three payment methods once validateDiscount accepts the discount. A discount can come from the
 * editors wired in loadData, from a coupon, or from a client found by phone through the YClients
 * integration. Each path ends in the subclass setters, which update this fragment's
 * discountAmount, discountPercent, couponNumber and phoneNumber and copy them to the receipt
 * through applyDiscountToOrder. updateTotals then repaints every field from that state, so state
 * must change before it is called.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.engine.integration.model.Customer;
import ru.obvonex.tabletpos.engine.integration.response.DataResponse;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.async.NetworkTask;
import ru.obvonex.tabletpos.exception.AppException;
import ru.obvonex.tabletpos.ui.input.view.IntegerTextInput;
import ru.obvonex.tabletpos.ui.input.view.MoneyTextInput;
import ru.obvonex.tabletpos.ui.input.view.PriceTextInput;
import ru.obvonex.tabletpos.ui.input.view.TextInputBase;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;
import ru.obvonex.tabletpos.ui.activities.settings.YClientsAccessSettingsActivity;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.widget.Keypad;
import ru.obvonex.tabletpos.ui.widget.materialedittext.MaterialEditTextWithRightButton;
import ru.evotor.utils.NumberUtils;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Общая логика экрана оплаты чека
 */
public abstract class ReceiptPaymentFragment extends BaseFragment {

    /**
     * Input handlers for the discount, percent and coupon editors, created in loadData. Each is
     * also stored as its editor's tag, which is how the keypad listener finds it.
     */
    protected MoneyTextInput discountWatcher;
    protected PriceTextInput discountPercentWatcher;
    protected IntegerTextInput couponWatcher;

    /**
     * Host contract. setHost casts the host to this type, and each pay button calls one of these
     * methods only after validateDiscount returns true.
     */
    public interface PaymentCallback extends ScreenAction {

        void payCash();

        void payCashNoChange();

        void payCard();

    }

    @Bind(R.id.edit_price) MaterialEditText editPrice;
    @Bind(R.id.edit_pos_count) MaterialEditText editPosCount;
    @Bind(R.id.edit_total_sum) MaterialEditText editTotalSum;
    @Bind(R.id.edit_discount) MaterialEditText editDiscount;
    @Bind(R.id.edit_discount_percent) MaterialEditText editDiscountPercent;
    @Bind(R.id.edit_coupon) MaterialEditText editCoupon;

    @Bind(R.id.edit_phone) MaterialEditTextWithRightButton editPhone;

    @Bind(R.id.button_pay_cash) Button buttonCash;
    @Bind(R.id.button_pay_cash_no_change) Button buttonCashNoChange;
    @Bind(R.id.button_pay_card) Button buttonCard;
    @Bind(R.id.keypad) Keypad keypad;
    @Bind(R.id.button_layout) View buttonLayout;

    /**
     * Set by ReceiptPaymentFragmentMembersInjector and used here by searchClientByPhone.
     */
    IntegrationClient clientService;

    /**
     * Messages shown by validateDiscount; SellPaymentFragment loads them in prepareView.
     */
    protected String wrongDiscountMessage;
    protected String discountLimitMessage;

    protected PaymentCallback callback;

    /**
     * Routes keypad presses to the focused editor; it is built in setupKeypad.
     */
    protected android.view.View.OnKeyListener keyListener;

    //сохраняем отдельно введенные данные
    protected BigDecimal discountAmount;
    /**
     * updateTotals redraws the editors from these values. applyDiscountToOrder copies
     * discountAmount, couponNumber and phoneNumber onto the receipt.
     */
    protected BigDecimal discountPercent;
    protected int couponNumber;
    protected String phoneNumber;


    @Override
    protected void onInjected() {
        getAppComponent().fragmentComponent().inject(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_receipt_payment;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View view, Bundle bundle) {
        // All three pay buttons use the same gate: a rejected discount leaves the callback
        // uncalled. In SellPaymentFragment every rejection also shows a message.
        buttonCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateDiscount()) {
                    callback.payCash();
                }
            }
        });
        buttonCashNoChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateDiscount()) {
                    callback.payCashNoChange();
                }
            }
        });
        buttonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateDiscount()) {
                    callback.payCard();
                }
            }
        });
        keypad.setMode(Keypad.KeypadMode.PAYMENT);
        setupKeypad();
        // The platform formatter inserts separators as the user types. That is why the search
        // button strips the text back to phone characters first.
        editPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        editPhone.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = MoneyFormatter.stripNonPhoneChars(editPhone.getText().toString());
                // An empty stripped number stops here. Otherwise the search needs YClients
                // settings, and without them the user is offered the settings screen instead.
                if (phoneNumber.isEmpty()) {
                    showMessage(R.string.payment_f_msg_phone_is_empty);
                } else {
                    if (AppSettings.getInstance().isYclientsConfigured()) {
                        searchClientByPhone(phoneNumber);
                    } else {
                        showYClientsSetupDialog();
                    }
                }
            }
        });
    }

    protected void searchClientByPhone(final String phoneNumber) {
        // doWork fetches customers using the stored YClients token and company id plus the
        // stripped phone. onResult receives that return value, casts it back, and either reports
        // no match or opens the picker with the customers found.
        NetworkTask task = new NetworkTask(getContext()) {
            @Override
            public Object doWork() throws IOException, AppException {
                return fetchClients();
            }

            @Override
            public void onResult(Object result) {
                DataResponse<Customer> response = (DataResponse<Customer>) result;
                handleResponse(response);
            }

            public DataResponse<Customer> fetchClients() throws IOException, AppException {
                AppSettings settings = AppSettings.getInstance();
                return clientService.getClient(
                        settings.getYclientsUserToken(),
                        settings.getYclientsCompanyId(),
                        phoneNumber
                );
            }

            public void handleResponse(DataResponse<Customer> response) {
                if (response.getData().isEmpty()) {
                    showMessage(R.string.payment_f_msg_client_not_found);
                } else {
                    showClientSelection(response.getData());
                }
            }
        };

        task.execute();
    }

    private void showClientSelection(List<Customer> data) {
        final ItemPickerDialog<Customer> dialog = new ItemPickerDialog<>(
                getContext(),
                getString(R.string.payment_f_msg_select_client),
                data
        );
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer number) {
                // A null index from the dialog is ignored. Otherwise the chosen customer's phone
                // and its discount text, parsed to a decimal, go to setPhoneAndSum, where the
                // discount is applied as a percent.
                if (number != null) {
                    Customer client = dialog.itemAt(number);
                    String phone = client.getPhone();
                    String discount = client.getDiscount();


                    setPhoneAndSum(phone, NumberUtils.parseDecimal(discount));
                }
            }
        });
        dialog.show(null);
    }

    /**
     * Order matters. setDiscountPercent may clear phoneNumber, as SellPaymentFragment's version
     * does, so the phone is stored after it and before applyDiscountToOrder copies state to the
     * receipt.
     */
    protected void setPhoneAndSum(String phone, BigDecimal discount) {
        setDiscountPercent(discount);
        phoneNumber = MoneyFormatter.stripNonPhoneChars(phone);
        applyDiscountToOrder();
        updateTotals();
    }

    private void showYClientsSetupDialog() {
        new YesNoDialog(
                getContext(),
                R.string.payment_f_msg_need_yclients_account,
                new YesNoDialog.ResultCallback() {
                    @Override
                    public void onResult(Boolean value) {
                        // BooleanUtils.isTrue treats null like false, so a dialog closed without
                        // an answer opens nothing.
                        if (BooleanUtils.isTrue(value)) {
                            startActivity2(YClientsAccessSettingsActivity.class);
                        }
                    }
                }).show();
    }

    private void setupKeypad() {
        // Returning true consumes the key. Any code not listed returns false and falls through to
        // default handling.
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:
                    case KeyEvent.KEYCODE_9:
                    case KeyEvent.KEYCODE_COMMA:
                    case KeyEvent.KEYCODE_PERIOD:
                    case KeyEvent.KEYCODE_DEL:
                        // Digits, separators and delete are passed to the TextInputBase stored as
                        // the focused view's tag. A focused view without such a tag, such as
                        // editPhone, which this class never tags, gets nothing.
                        forwardKey(event);
                        return true;
                    // кнопка сброса на клавиатуре
                    case -103:
                        // Clears the focused editor through its TextInputBase.reset.
                        resetFocused();
                        return true;
                }
                return false;
            }


            private void forwardKey(KeyEvent event) {
                View focused = getActivity().getCurrentFocus();
                if (focused != null) {
                    Object tag = focused.getTag();
                    if (tag != null && tag instanceof TextInputBase) {
                        ((TextInputBase) tag).onKey(event);
                    }
                }
            }

            private void resetFocused() {
                View focused = getActivity().getCurrentFocus();
                if (focused != null) {
                    Object tag = focused.getTag();
                    if (tag != null && tag instanceof TextInputBase) {
                        ((TextInputBase) tag).reset();
                    }
                }
            }
        };
        keypad.setOnKeyListener(keyListener);
        // Only losing focus matters here; the soft keyboard is then hidden for the view that gave
        // up focus.
        editPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {
                if (!gotFocus) {
                    hideKeyboard(view);
                }
            }
        });
    }


    @Override
    protected void loadData() {
        Receipt order = getReceipt();
        BigDecimal amount = order.getAmount();
        // Clamps a stored discount that exceeds the receipt amount before any editor is built. For
        // example, amount 500 with discount 600 becomes discount 500.
        if (order.getDiscount().compareTo(amount) > 0) {
            order.setDiscount(amount);
        }
        // The receipt amount is passed as the third argument alongside the starting discount. Each
        // change re-derives state through setDiscountAmount and then repaints.
        discountWatcher = new MoneyTextInput(editDiscount, order.getDiscount(), amount);
        discountWatcher.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                BigDecimal discount = discountWatcher.getDecimal();
                setDiscountAmount(discount);

                updateTotals();
            }
        });
        editDiscount.setTag(discountWatcher);

        // The percent editor starts from the receipt's getTotal() value. Each change recomputes
        // state through setDiscountPercent.
        discountPercentWatcher = new PriceTextInput(editDiscountPercent, order.getTotal());
        discountPercentWatcher.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                BigDecimal percent = discountPercentWatcher.getDecimal();
                setDiscountPercent(percent);
                updateTotals();
            }
        });

        // When the percent editor loses focus, state is rebuilt from the receipt's discount.
        // setDiscountAmount may reset couponNumber and phoneNumber, so both are saved first and
        // restored afterwards.
        discountPercentWatcher.setCallback(new TextInputBase.FocusLostListener() {
            @Override
            public void onFocusLost() {
                int coupon = couponNumber;
                String phone = phoneNumber;

                setDiscountAmount(getReceipt().getDiscount());
                couponNumber = coupon;
                phoneNumber = phone;

                updateTotals();
            }
        });
        editDiscountPercent.setTag(discountPercentWatcher);

        couponWatcher = new IntegerTextInput(editCoupon);
        couponWatcher.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                int coupon = couponWatcher.getValue();
                applyCoupon(coupon);
                updateTotals();
            }
        });
        editCoupon.setTag(couponWatcher);

        // Initial state comes from one source, in this priority: a nonzero coupon, then a
        // non-empty phone with getTotal() used as the percent, then the plain stored discount. For
        // example, coupon 0 with a null or empty phone takes the last branch.
        if (order.getCoupon() != 0) {
            applyCoupon(order.getCoupon());
        } else if (order.getPhone() != null && !order.getPhone().isEmpty()) {
            setPhoneAndSum(order.getPhone(), order.getTotal());
        } else {
            setDiscountAmount(order.getDiscount());
        }
        editPosCount.setText(getString(R.string.integer_value_format, order.getPositionCount()));
        editPrice.setText(MoneyFormatter.formatGroupedCents(amount));
        updateDiscountVisibility();
    }

    /**
     * Writes the receipt's payable amount and the four saved values into the editors. Callers must
     * update state before calling it.
     */
    protected void updateTotals() {
        Receipt order = getReceipt();
        editTotalSum.setText(MoneyFormatter.formatGroupedCents(order.getPayable()));
        editDiscount.setText(MoneyFormatter.formatGroupedCents(discountAmount));
        editDiscountPercent.setText(MoneyFormatter.formatTwoDecimals(discountPercent));
        editCoupon.setText(getString(R.string.integer_value_format, couponNumber));
        editPhone.setText(phoneNumber);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the focus-lost listener set in loadData, which reads getReceipt and the saved
        // fields. The null check covers a view destroyed before loadData ran.
        if (discountPercentWatcher!=null) discountPercentWatcher.setCallback(null);
    }

    @Override
    public void setHost(ScreenAction host) {
        // The host must implement PaymentCallback; any other host makes this cast throw
        // ClassCastException.
        callback = (PaymentCallback) host;
    }

    protected abstract void setDiscountAmount(BigDecimal discountAmount);

    protected abstract void setDiscountPercent(BigDecimal discountPercent);

    protected abstract void applyCoupon(int coupon);

    protected abstract boolean validateDiscount();

    public abstract void onCouponEntered(int coupon);

    protected abstract void updateDiscountVisibility();

    protected abstract Receipt getReceipt();

    /**
     * discountAmount must be non-null because of compareTo. The receipt's discount is written only
     * when the two values differ, while coupon and phone are always overwritten.
     */
    protected void applyDiscountToOrder(){
        Receipt receipt = getReceipt();
        //FIXME не надо два дважды сеттить скидку?
        if(discountAmount.compareTo(receipt.getDiscount()) != 0){
            receipt.setDiscount(discountAmount);
        }
        receipt.setCoupon(couponNumber);
        receipt.setPhone(phoneNumber);
    }
}
