/*
 * Shows a modal message with no title. The caller keeps a handle to it and closes it with dismiss.
 * Constructor flags control whether back press cancels it and whether a Cancel button appears, and
 * both paths reach the supplied OnCancelListener. setMessage updates the text live once show has
 * run.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;

public class WaitDialog {

    private final Context context;

    private String message;
    private boolean cancelable;
    private boolean showCancelButton;
    private DialogInterface.OnCancelListener cancelListener;

    private TextView messageText;
    private Button cancelButton;
    private Dialog dialog;

    /**
     * Defaults: back press does not cancel, there is no Cancel button and no listener.
     */
    public WaitDialog(Context context, String message) {
        this(context, message, false);
    }

    public WaitDialog(Context context, String message, boolean cancelable) {
        this(context, message, cancelable, false, null);
    }

    public WaitDialog(Context context, String message, boolean cancelable, boolean showCancelButton, DialogInterface.OnCancelListener cancelListener) {
        this.context = context;
        this.message = message;
        this.cancelable = cancelable;
        this.showCancelButton = showCancelButton;
        this.cancelListener = cancelListener;
    }

    public Dialog show() {
        dialog = new Dialog(context);
        final View dialogView = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_wait_message, null);

        messageText = (TextView) dialogView.findViewById(R.id.regular_text);
        messageText.setText(message);

        cancelButton = (Button) dialogView.findViewById(R.id.button_cancel);
        cancelButton.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog.cancel runs whatever the cancelable flag says, since that flag only
                // governs the back key. So this button still cancels and fires the listener when
                // cancelable is false.
                dialog.cancel();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(cancelable);
        // Outside touches never close it, whatever cancelable says.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

        return dialog;
    }

    /**
     * Before show, the text is only stored; show applies it when it inflates the view.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageText != null) {
            messageText.setText(message);
            messageText.refreshDrawableState();
        }
    }

    /**
     * Does nothing if show has not been called.
     */
    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
