/*
 * Shows a message in a title-less dialog with one done button, and tells an optional listener once
 * when the dialog closes, whichever way that happens. show() builds a new Dialog on each call. The
 * outside-touch flag given to the constructor decides whether a tap outside closes it.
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

public class InfoMessageDialog {

    private final Context context;
    private String message;
    private OnCloseListener closeListener;
    private Dialog dialog;
    private boolean canceledOnTouchOutside;

    public InfoMessageDialog(Context context, String message) {
        this(context, message, null);
    }

    public InfoMessageDialog(Context context, String message, OnCloseListener closeListener) {
        // The shorter constructors leave outside-touch closing on.
        this(context, message, closeListener, true);
    }

    public InfoMessageDialog(Context context, String message, OnCloseListener closeListener, boolean canceledOnTouchOutside) {
        this.context = context;
        this.message = message;
        this.closeListener = closeListener;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }


    public void show() {
        dialog = new Dialog(context);
        View view = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_info_message, null);
        TextView tvMessage = (TextView)view.findViewById(R.id.tv_message);
        tvMessage.setText(message);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        // On Android, cancel, the done button and dismiss() all lead to this listener, so one
        // closing passes through notifyClosed more than once.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                notifyClosed();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                notifyClosed();
            }
        });

        Button btnOk = (Button) view.findViewById(R.id.button_done);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                notifyClosed();
            }
        });

        dialog.show();
    }

    /**
     * Clearing closeListener after the first call makes onClosed run only once, even though OK and
     * cancel each reach this method twice: directly and through onDismiss. A later show() of the
     * same object then notifies no one.
     */
    private void notifyClosed() {
        if (closeListener != null) {
            closeListener.onClosed();
            closeListener = null;
        }
    }

    public interface OnCloseListener {
        public void onClosed();
    }
}
