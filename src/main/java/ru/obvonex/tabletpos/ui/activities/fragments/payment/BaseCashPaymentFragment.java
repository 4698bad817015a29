/*
 * Cash payment screen that collects the amount handed over, shows the change and reports the
 * amount to the host. The amount lives in a LegacyMoneyInput and is fed by the keypad, the
 * banknote buttons and the full-sum button. Each path goes through the input, then into
 * editInputSum, after which updateChangeSum compares that field with editTotalSum. The pay button
 * accepts only when the input is at least the total, then hands the input to the PaymentCallback;
 * otherwise the activity's onInsufficientSum receives documentId. Listeners are bound in
 * onViewReady once the views exist; editTotalSum, hint and documentId are filled outside this
 * class.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.math.BigDecimal;

import ru.obvonex.common.Limits;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input2.LegacyMoneyInput;
import ru.obvonex.tabletpos.ui.widget.Keypad;
import ru.evotor.utils.NumberUtils;

/**
 * Фрагмент для приема наличной оплаты.
 */
public abstract class BaseCashPaymentFragment extends BaseFragment {

    @Bind(R.id.edit_total_sum)
    MaterialEditText editTotalSum;
    @Bind(R.id.edit_input_sum)
    MaterialEditText editInputSum;
    @Bind(R.id.edit_change_sum)
    MaterialEditText editChangeSum;

    @Bind(R.id.button_pay)
    Button buttonPay;

    @Bind(R.id.keypad)
    Keypad keypad;

    @Bind(R.id.button_banknote_10)
    Button buttonBanknote10;
    @Bind(R.id.button_banknote_50)
    Button buttonBanknote50;
    @Bind(R.id.button_banknote_100)
    Button buttonBanknote100;
    @Bind(R.id.button_banknote_500)
    Button buttonBanknote500;
    @Bind(R.id.button_banknote_1000)
    Button buttonBanknote1000;
    @Bind(R.id.button_banknote_5000)
    Button buttonBanknote5000;
    @Bind(R.id.button_no_change_payment)
    Button buttonNoChangePayment;

    /** Введенная сумма. */
    private LegacyMoneyInput inputAmount = new LegacyMoneyInput(BigDecimal.ZERO, Limits.MAX_TOTAL);

    /** Обработчик нажатий клавиатуры. */
    private View.OnKeyListener keyListener;

    /**
     * The host cast to PaymentCallback in setHost; while it is null, a payment notification is
     * dropped.
     */
    private PaymentCallback callback;
    protected String hint;
    /**
     * Handed to onInsufficientSum when the input is below the total.
     */
    protected String documentId;

    /**
     * Обработчик ввода суммы вручную.
     */
    private void bindListeners() {
        // Digits, separators and delete go to the money input, and code -103 clears the sum. Any
        // other key returns false and is left to other handlers.
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = true;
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
                        onNumberKeyPressed(event);
                        break;
                    // Клавиша сброса суммы.
                    case -103:
                        clearSum();
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }

            /** Ввод цифры. */
            private void onNumberKeyPressed(KeyEvent e) {
                // The field text is set before updateChangeSum because the change is computed from
                // the field text, not from inputAmount.
                inputAmount.handleKey(e);
                editInputSum.setText(inputAmount.getText());
                updateChangeSum();
            }

            /** Очистка суммы. */
            private void clearSum() {
                setInputSum(BigDecimal.ZERO);
            }
        };
        keypad.setOnKeyListener(keyListener);

        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount sent is the entered input, not the total, so paying 500 against 350
                // reports 500.
                if (isFullyPaid()) {
                    notifyCallback(inputAmount.getDecimal());
                } else {
                    getAbstractActivity().onInsufficientSum(documentId);
                }
            }
        });

        // Each banknote adds its face value to the current input: 120 followed by the 500 button
        // gives 620.
        buttonBanknote10.setOnClickListener(new BanknoteClickListener("10"));
        buttonBanknote50.setOnClickListener(new BanknoteClickListener("50"));
        buttonBanknote100.setOnClickListener(new BanknoteClickListener("100"));
        buttonBanknote500.setOnClickListener(new BanknoteClickListener("500"));
        buttonBanknote1000.setOnClickListener(new BanknoteClickListener("1000"));
        buttonBanknote5000.setOnClickListener(new BanknoteClickListener("5000"));
        // Sets the input to exactly the total, which leaves no change.
        buttonNoChangePayment.setOnClickListener(new FullSumClickListener());
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        // A null bundle means a fresh start and leaves the input at its initial zero.
        if (savedState != null) {
            BigDecimal sum = (BigDecimal) savedState.getSerializable(TAG_INPUT_SUM);
            setInputSum(sum);
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Saves the decimal value under TAG_INPUT_SUM for onRestoreState.
        outState.putSerializable(TAG_INPUT_SUM, inputAmount.getDecimal());
    }

    protected void updateHint() {
        // The same text serves as hint and floating label; the change is refreshed afterwards.
        editInputSum.setHint(hint);
        editInputSum.setFloatingLabelText(hint);
        updateChangeSum();
    }

    private static final String TAG_INPUT_SUM = "ru.obvonex.tabletpos.ui.activities.fragments.payment.BaseCashPaymentFragment.TAG_INPUT_SUM";

    /**
     * Hosts passed to setHost must implement this, since setHost casts to it.
     */
    public interface PaymentCallback extends ScreenAction {
        void onSumSelected(BigDecimal sum);
    }

    /** Полностью ли оплачено документ. */
    private boolean isFullyPaid() {
        // Empty total or input text counts as unpaid, and equal amounts count as paid: input 100
        // against total 100 passes, 99.99 does not.
        String totalSum = editTotalSum.getText().toString();
        if (totalSum.isEmpty()) {
            return false;
        }
        String inputSum = editInputSum.getText().toString();
        if (inputSum.isEmpty()) {
            return false;
        }
        BigDecimal total = NumberUtils.parseDecimal(totalSum);
        BigDecimal input = NumberUtils.parseDecimal(inputSum);
        return input.compareTo(total) >= 0;
    }

    /** Устанавливает введенную сумму. */
    private void setInputSum(BigDecimal value) {
        // Shared setter for the clear, banknote, full-sum and restore paths, keeping inputAmount,
        // the field text and the change display in step.
        inputAmount.setValue(value);
        editInputSum.setText(inputAmount.getText());
        updateChangeSum();
    }

    /** Пересчёт и отображение необходимой сдачи. */
    private void updateChangeSum() {
        BigDecimal totalSum = NumberUtils.parseDecimal(editTotalSum.getText().toString());
        BigDecimal inputSum = NumberUtils.parseDecimal(editInputSum.getText().toString());

        // Change is shown only when the input exceeds the total: 500 against 350 shows 150, while
        // 350 against 350 hides the field.
        if (inputSum.compareTo(totalSum) <= 0) {
            editChangeSum.setVisibility(View.GONE);
        } else {
            BigDecimal change = MoneyMath.subtract(inputSum, totalSum);
            editChangeSum.setVisibility(View.VISIBLE);
            editChangeSum.setText(MoneyFormatter.formatGroupedCents(change));
        }
    }

    /**
     * Вызывает обработчик {@link ru.obvonex.tabletpos.ui.activities.fragments.payment.BaseCashPaymentFragment.PaymentCallback}
     * сообщая ему о выбранной сумме.
     * @param sum выбранная сумм
     */
    private void notifyCallback(BigDecimal sum) {
        if (callback != null) {
            callback.onSumSelected(sum);
        }
    }

    @Override
    public void setHost(ScreenAction host) {
        // A host that does not implement PaymentCallback fails here with a ClassCastException.
        this.callback = (PaymentCallback) host;
    }

    @Override
    protected void loadData() {
        // Loading only refreshes the hint and the change.
        updateHint();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cash_payment;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        // The keypad mode is set before its key listener is attached.
        keypad.setMode(Keypad.KeypadMode.PAYMENT);
        bindListeners();
    }

    private class FullSumClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String totalText = editTotalSum.getText().toString();
            BigDecimal total = NumberUtils.parseDecimal(totalText);
            setInputSum(total);
        }
    }

    private class BanknoteClickListener implements View.OnClickListener {
        private BigDecimal banknote;

        BanknoteClickListener(String banknote) {
            // The face value is parsed once from its string form.
            this.banknote = new BigDecimal(banknote);
        }

        @Override
        public void onClick(View v) {
            String inputSumText = editInputSum.getText().toString();
            // Starts from the amount currently in the field, so repeated taps accumulate.
            BigDecimal inputSum = NumberUtils.parseDecimal(inputSumText);
            setInputSum(MoneyMath.add(inputSum, banknote));
        }
    }
}
