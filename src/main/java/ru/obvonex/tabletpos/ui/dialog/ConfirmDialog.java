/*
 * Shows a yes/no question with an optional header. It reports true for the positive button, false
 * for the negative button, and null for a cancel or any other dismissal. Button text and colour
 * setters must be called before show(), which reads them while building the view. deliverResult
 * passes only the first result and then clears the callback, so the dismiss listener that runs
 * after each button cannot overwrite the answer.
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

public class ConfirmDialog {

    private final Context context;
    private ConfirmCallback callback;
    private Dialog dialog;
    private String positiveText;
    private String negativeText;
    private String text;
    private String header;
    private int positiveTextColor = 0;

    public ConfirmDialog(final Context context, final String text, final String header, final ConfirmCallback callback) {
        this.context = context;
        this.text = text;
        this.header = header;
        this.callback = callback;
    }

    public void show() {
        dialog = new Dialog(context);
        @SuppressLint("InflateParams") final View view = View.inflate(context, R.layout.dlg_ask, null);

        final TextView textView = ((TextView) view.findViewById(R.id.tv_text));
        textView.setText(text);
        final TextView headerView = ((TextView) view.findViewById(R.id.header));
        // A null or empty header is hidden with GONE, so only the question text shows.
        if (header != null && !header.isEmpty()) {
            headerView.setText(header);
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }

        // Must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Обработчик закрытия диалога
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // Reports null only when the dialog closes without a button or cancel; after
                // either of those the callback is already gone.
                deliverResult(null);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Back or an outside touch reports null here, before the dismiss listener, which
                // then finds no callback.
                deliverResult(null);
                dialog.dismiss();
            }
        });

        // Обработчик кнопки ДА
        final Button yesButton = ((Button) view.findViewById(R.id.button_positive));
        // A null or empty label keeps the layout's own text.
        if (positiveText != null && !positiveText.isEmpty()) {
            yesButton.setText(positiveText);
        }

        // 0 means no colour was set, so the layout's colour is kept.
        if (positiveTextColor != 0) {
            yesButton.setTextColor(positiveTextColor);
        }

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // true reaches the caller before dismiss(); the dismiss listener that follows then
                // does nothing.
                deliverResult(true);
                dialog.dismiss();
            }
        });

        // Обработчик кнопки НЕТ
        final Button noButton = ((Button) view.findViewById(R.id.button_negative));
        if (negativeText != null && !negativeText.isEmpty()) {
            noButton.setText(negativeText);
        }
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // false is delivered the same way, with the callback cleared before the dialog
                // closes.
                deliverResult(false);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The first call passes its value and nulls the callback, and later calls are ignored.
     */
    private void deliverResult(final Boolean result) {
        if (callback != null) {
            callback.onResult(result);
            callback = null;
        }
    }

    public void setPositiveText(String text) {
        positiveText = text;
    }

    public void setNegativeText(String text) {
        negativeText = text;
    }

    /**
     * Takes a colour int applied in show(); 0 leaves the layout colour in place.
     */
    public void setPositiveTextColor(int textColor) {
        positiveTextColor = textColor;
    }

    public interface ConfirmCallback {
        void onResult(Boolean result);
    }
}
