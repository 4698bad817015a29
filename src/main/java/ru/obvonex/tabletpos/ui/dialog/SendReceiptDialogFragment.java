/*
 * Full-screen dialog that asks for an e-mail address for a receipt and hands it to a
 * ReceiptCallback. The accept button runs validateEmail. A non-empty text that fails
 * Patterns.EMAIL_ADDRESS gets an inline field error, and an empty field opens an
 * AlertDialogFragment asking for contact details. Only a matching address reaches the callback
 * before the dialog closes. The toolbar's navigation arrow closes the dialog without calling the
 * callback.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import ru.obvonex.tabletpos.R;

public class SendReceiptDialogFragment extends DialogFragment {

    private static final String tag = SendReceiptDialogFragment.class.getSimpleName();

    public static SendReceiptDialogFragment newInstance() {
        SendReceiptDialogFragment fragment = new SendReceiptDialogFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    private ReceiptCallback callback;
    private EditText emailField;
    private Button acceptButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's own title bar because the layout carries a toolbar
        // with the title.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ActivityTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_receipt_fragment, container, false);

        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.user_constructor_toolbar);
        myToolbar.setTitle(R.string.send_receipt_title);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        emailField = (EditText) view.findViewById(R.id.send_receipt_email);
        acceptButton = (Button) view.findViewById(R.id.send_receipt_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while validating so a double tap cannot deliver the address twice; it
                // is re-enabled only on failure, since success dismisses the dialog.
                acceptButton.setEnabled(false);

                if (!validateEmail()) {
                    acceptButton.setEnabled(true);
                } else {
                    if (callback != null) {
                        boolean success = Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches();
                        callback.accept(success ? emailField.getText().toString() : "");
                    }
                    dismiss();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog returns null when the fragment is used as an embedded view rather than
            // shown as a dialog, hence the check before stretching the window to the whole screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public SendReceiptDialogFragment setCallback(ReceiptCallback callback) {
        this.callback = callback;
        return this;
    }

    private boolean validateEmail() {
        boolean isValid = true;

        // Trace: typing abc sets the field error and focuses the field; an empty field skips this
        // branch and the next check opens the alert dialog; a matching address leaves isValid
        // true.
        if (emailField.length() != 0 && !Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches()) {
            isValid = false;
            emailField.requestFocus();
            emailField.setError(getActivity().getString(R.string.send_receipt_error_message_email));

        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches()) {

            isValid = false;
            showNeedContactsDialog();

        }

        return isValid;
    }

    private void showNeedContactsDialog() {
        AlertDialogFragment.newInstance()
                .setMessageResource(R.string.send_receipt_need_contacts_dialog_message)
                .showIn(getFragmentManager());
    }

    public void display(FragmentManager fragmentManager) {
        // The class's simple name is used as the fragment tag, so a lookup by that tag finds the
        // shown instance.
        show(fragmentManager, tag);
    }

    public interface ReceiptCallback {
        void accept(String text);
    }
}
