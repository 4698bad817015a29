/*
 * Shows a yes/no question with an optional header and a comment field. It reports (true, comment
 * text) for yes, (false, null) for no and (null, null) for a cancel or any other dismissal.
 * deliverResult passes only the first result and then drops the callback, so the dismiss listener
 * that runs after each button adds nothing. setPositiveText and setNegativeText take effect only
 * if called before show(), which reads them while building the view.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;

public class CommentDialog {

    private final Context context;
    private CommentCallback callback;
    private Dialog dialog;
    private String positiveText;
    private String negativeText;
    private String text;
    private String header;
    private int positiveTextColor = 0;

    public CommentDialog(final Context context, final String text, final String header, final CommentCallback callback) {
        this.context = context;
        this.text = text;
        this.header = header;
        this.callback = callback;
    }

    public void show() {
        dialog = new Dialog(context);
        @SuppressLint("InflateParams") final View view = View.inflate(context, R.layout.dlg_ask_with_comment, null);

        final TextView textView = ((TextView) view.findViewById(R.id.tv_text));
        textView.setText(text);
        final TextView headerView = ((TextView) view.findViewById(R.id.header));
        // A null or empty header hides the header view with GONE, so it takes no space in the
        // layout.
        if (header != null && !header.isEmpty()) {
            headerView.setText(header);
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }

        final EditText commentEdit = (EditText) view.findViewById(R.id.edit_comment);

        // Must come before setContentView, or requesting the feature throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Обработчик закрытия диалога
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // Reaches the caller only when the dialog closes without a button press or a
                // cancel, because either of those clears the callback first.
                deliverResult(null, null);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Back or an outside touch lands here before the dismiss listener, so the caller
                // gets exactly one (null, null).
                deliverResult(null, null);
                dialog.dismiss();
            }
        });

        // Обработчик кнопки ДА
        final Button yesButton = ((Button) view.findViewById(R.id.button_positive));
        // A null or empty custom label keeps the text defined in the layout.
        if (positiveText != null && !positiveText.isEmpty()) {
            yesButton.setText(positiveText);
        }

        // 0 means no colour was set, and the layout's text colour stays.
        if (positiveTextColor != 0) {
            yesButton.setTextColor(positiveTextColor);
        }

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The comment is read at click time; with nothing typed it is an empty string
                // rather than null.
                deliverResult(true, commentEdit.getText().toString());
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
                // No always passes a null comment, even if text was typed.
                deliverResult(false, null);
                dialog.dismiss();
            }
        });

        // The keyboard stays hidden when the dialog opens, even though the comment field can take
        // input.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();
    }

    /**
     * The first call wins; clearing the callback is what stops the dismiss listener from reporting
     * a second result.
     */
    private void deliverResult(final Boolean result, final String comment) {
        if (callback != null) {
            callback.onResult(result, comment);
            callback = null;
        }
    }

    public void setPositiveText(String text) {
        positiveText = text;
    }

    public void setNegativeText(String text) {
        negativeText = text;
    }

    public interface CommentCallback {
        void onResult(Boolean result, String comment);
    }
}
