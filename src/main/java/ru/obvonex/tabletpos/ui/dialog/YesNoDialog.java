/*
 * A full-screen Yes/No question that reports true, false or null to a ResultCallback at most once.
 * showCancelable controls only closing by outside touch; back press still cancels, because
 * FullScreenDialog is cancelable. Every exit goes through notifyResult, which clears the callback
 * after the first answer.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;

public class YesNoDialog {

    public interface ResultCallback {
        void onResult(Boolean result);
    }

    private final Context context;

    private String message;
    private ResultCallback callback;

    private Dialog dialog;

    /**
     * Resolves the message resource when the object is built.
     */
    public YesNoDialog(Context context, int msgResId, ResultCallback callback) {
        this(context, context.getResources().getString(msgResId), callback);
    }

    public YesNoDialog(Context context, String message, ResultCallback callback) {

        this.context = context;
        this.message = message;
        this.callback = callback;
    }

    public void show() {
        showCancelable(true);
    }

    public void showCancelable(boolean cancelable) {

        dialog = new FullScreenDialog(context);
        // Overrides the outside-touch setting that FullScreenDialog turns on; back press stays
        // enabled either way.
        dialog.setCanceledOnTouchOutside(cancelable);

        View dialogView = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_yes_no, null);

        TextView text = (TextView) dialogView.findViewById(R.id.text);
        text.setText(message);

        dialog.setContentView(dialogView);

        // Reports null for any dismissal that comes without an answer. After Yes or No, the
        // callback is already gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                notifyResult(null);
                dlg.dismiss();
            }
        });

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
                // The answer must be sent before dismiss, since dismiss triggers the listener that
                // would otherwise report null first.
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

        dialog.show();
    }

    private void notifyResult(Boolean result) {
        if (callback != null) {
            callback.onResult(result);
            callback = null;
        }
    }
}
