/*
 * Asks what to do about a commodity that was not found, showing its name in the caption. It
 * reports one Integer to the callback: -1 for the "new" button, and null for the close button, a
 * cancel or any other dismissal. Every path goes through deliverResult, which clears the callback
 * after its first call, so the dismiss listener that fires after a button press cannot report a
 * second result. show() must run before dismiss(), since the dialog is only created in show().
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;

public class BarcodeModeDialog {
    private final Context context;
    private BarcodeModeCallback callback;
    private String commodityName;
    private Dialog dialog;

    public BarcodeModeDialog(final Context context, final String commodityName, final BarcodeModeCallback callback) {
        this.context = context;
        this.callback = callback;
        this.commodityName = commodityName;
    }

    public void show() {
        dialog = new Dialog(context);
        @SuppressLint("InflateParams") final View view = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_barcode_handling_mode, null);

        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Обработчик закрытия диалога
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After the close or new button the callback is already cleared, so this null
                // reaches the caller only when the dialog closes some other way, such as a call to
                // dismiss().
                deliverResult(null);
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deliverResult(null);
                dialog.dismiss();
            }
        });


        ((TextView) view.findViewById(R.id.caption)).setText(context.getResources().getString(R.string.dlg_commodity_not_found_what_to_do, commodityName));
        final Button btnNew = (Button) view.findViewById(R.id.button_new);
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 reaches the caller before dismiss() fires the dismiss listener, which then
                // finds no callback and reports nothing more.
                deliverResult(-1);
                dialog.dismiss();
            }
        });

        final Button btnClose = (Button) view.findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverResult(null);
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Delivers at most one result per dialog: the first call passes its value and nulls the
     * callback, and later calls do nothing.
     */
    private void deliverResult(Integer mode) {
        if (callback != null) {
            callback.onResult(mode);
            callback = null;
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface BarcodeModeCallback {
        void onResult(Integer mode);
    }
}
