/*
 * Asks a question with Yes, No and Cancel buttons and reports true, false or null to a
 * ResultCallback at most once. Every way out (buttons, back press, outside touch, plain dismissal)
 * goes through notifyResult, which clears the callback after the first call. So a button's answer
 * wins over the null from the dismiss listener that fires right after it.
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

public class YesNoCancelDialog {

    public interface ResultCallback {
        void onResult(Boolean result);
    }

    private final Context context;

    private String message;
    private ResultCallback callback;

    private Dialog dialog;

    public YesNoCancelDialog(Context context, String message, ResultCallback callback) {
        this.context = context;
        this.message = message;
        this.callback = callback;
    }

    public void show() {

        this.dialog = new Dialog(context);

        View dialogView = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_yes_no_cancel, null);

        TextView text = (TextView) dialogView.findViewById(R.id.text);
        text.setText(message);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Catches dismissals that skip the buttons and cancel, such as a dismiss from elsewhere.
        // After a button press the callback is already null, so this reports nothing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                notifyResult(null);
                dlg.dismiss();
            }
        });

        // Back press and outside touch land here first and report null. The dismiss that follows
        // finds the callback already cleared.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                notifyResult(null);
                dlg.dismiss();
            }
        });

        Button yesButton = (Button) dialogView.findViewById(R.id.button_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notify before dismissing: in the reverse order the dismiss listener would report
                // null first and the answer would be lost.
                notifyResult(true);
                dialog.dismiss();
            }
        });

        Button noButton = (Button) dialogView.findViewById(R.id.button_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyResult(false);
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialogView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyResult(null);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Clearing the callback turns every later call into a no-op.
     */
    private void notifyResult(Boolean result) {
        if (callback != null) {
            callback.onResult(result);
            callback = null;
        }
    }
}
