/*
 * Screen where the cashier types an RRN and confirms it with the pay button. The host given to
 * setHost must implement RrnListener, because that is where the entered value goes. On a click, a
 * non-empty field hides the keyboard and passes the text to the listener. An empty field instead
 * shows the error text that prepareView loads from resources.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;

public class CardPaybackPaymentFragment extends BaseFragment {

    @Bind(R.id.edit_rrn)
    EditText editRrn;
    @Bind(R.id.button_pay)
    Button buttonPay;

    private RrnListener rrnListener;
    private String incorrectRrnMessage;

    public static CardPaybackPaymentFragment newInstance() {
        return new CardPaybackPaymentFragment();
    }

    @Override
    public void setHost(ScreenAction host) {
        // The cast throws ClassCastException if the host does not implement RrnListener. A null
        // host leaves the listener null.
        this.rrnListener = (RrnListener) host;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_payback_payment;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View contentView, Bundle savedInstanceState) {
        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRrnEntered()) {
                    hideKeyboard(editRrn);
                    notifyRrnEntered(editRrn.getText().toString());
                } else {
                    getAbstractActivity().showErrorMessage(incorrectRrnMessage);
                }
            }
        });
    }

    @Override
    protected void prepareView() {
        incorrectRrnMessage = getResources().getString(R.string.card_paybeck_payment_f_incorrect_rrn);
    }

    private boolean isRrnEntered() {
        // Only the presence of at least one character is checked, so any non-empty text, even a
        // single space, counts as entered.
        return editRrn.length() != 0;
    }

    private void notifyRrnEntered(String rrn) {
        // If setHost has not run, the click is silently dropped.
        if (rrnListener != null) rrnListener.onRrnEntered(rrn);
    }

    public interface RrnListener extends ScreenAction {
        void onRrnEntered(String rrn);
    }

}
