/*
 * Shows a full-screen prompt that describes what is starting and offers to restore a session or
 * open the settings. The enabled flags and the listeners are plain fields, read when show runs or
 * when a button is pressed. Each button dismisses the dialog before calling its RestoreListener
 * method, and a cancel goes to the separate CancelListener.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;

public class RestoreSessionDialog {
    private final Context context;
    private String descriptionTemplate;

    private Dialog dialog;
    private RestoreListener listener;
    private CancelListener cancelListener;
    /**
     * Both flags are read only inside show, so setSettingsEnabled and setRestoreEnabled must be
     * called before show to take effect. They default to false, which leaves the buttons disabled.
     */
    private boolean settingsEnabled;
    private boolean restoreEnabled;

    TextView descriptionView;
    Button settingsButton;
    Button restoreButton;

    public interface RestoreListener {
        void onRestore();
        void onSettings();
    }

    public interface CancelListener {
        void onCancel();
    }

    public RestoreSessionDialog(Context context) {
        this.context = context;
        loadTemplate();
    }

    public void show(String whatIsStarting) {
        dialog = new FullScreenDialog(context);
        View view = View.inflate(context, R.layout.dlg_restore_session, null);
        descriptionView = view.findViewById(R.id.description);
        // The template from resources receives whatIsStarting as its format argument.
        descriptionView.setText(String.format(descriptionTemplate, whatIsStarting));
        settingsButton = view.findViewById(R.id.button_settings);
        settingsButton.setEnabled(settingsEnabled);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSettings();
            }
        });
        restoreButton = view.findViewById(R.id.button_restore);
        restoreButton.setEnabled(restoreEnabled);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onRestore();
            }
        });

        // Touches outside do not close the prompt. A cancel, such as Back, ends it without a
        // choice and is reported through CancelListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                RestoreSessionDialog.this.onCancel();
            }
        });

        dialog.show();
    }

    public void setListener(RestoreListener listener) {
        this.listener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setSettingsEnabled(boolean settingsEnabled) {
        this.settingsEnabled = settingsEnabled;
    }

    public void setRestoreEnabled(boolean restoreEnabled) {
        this.restoreEnabled = restoreEnabled;
    }

    /**
     * Listeners are optional; with none set, the choice is ignored.
     */
    private void onRestore() {
        if (listener != null) {
            listener.onRestore();
        }
    }

    private void onSettings() {
        if (listener != null) {
            listener.onSettings();
        }
    }

    private void onCancel() {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    private void loadTemplate() {
        descriptionTemplate = context.getResources().getString(R.string.dlg_restore_session_description_template);
    }
}
