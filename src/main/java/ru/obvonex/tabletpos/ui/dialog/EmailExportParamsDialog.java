/*
 * Collects a file name, an export format and a zip flag for an email export. It passes them to the
 * callback only after validate() accepts the name. The format field is not typed into: focusing it
 * opens an ItemPickerDialog, and focus is sent back to the root view so the next tap opens the
 * picker again. updateHint clears the warning and redraws the format after every filename edit and
 * every pick. The cancel button or a cancel closes the dialog without calling back, since neither
 * goes through deliverResult.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

public class EmailExportParamsDialog {
    private final Context context;
    private ExportParamsCallback callback;

    private Dialog dialog;
    private TextView warningView;
    private EditText filenameEdit;
    private MultiboxEditText formatEdit;
    private CheckBox zipCheckBox;
    private Button sendButton;
    private Button cancelButton;

    /**
     * The chosen format; it starts as ATOL1 and changes only through the picker in chooseFormat.
     */
    private ExportFormat format;
    protected ViewGroup rootView;
    private View.OnFocusChangeListener focusListener;

    private String chooseFormatMessage;
    private String deprecatedCharMessage;
    private String deprecatedCharSetMessage;
    private String filenameWarningMessage;
    private String filenameHint;

    private View focusedView;

    /**
     * validate() tests each entry with equals or startsWith. "." also matches every name that
     * starts with "..", so ".." comes first to get its own message.
     */
    private final static String[] invalidNames = new String[]{"..", "."};

    public EmailExportParamsDialog(final Context context, final ExportParamsCallback callback) {
        this.context = context;
        this.callback = callback;
        format = ExportFormat.ATOL1;
        // Strings are read once here so that validation and hints need no resource lookups later.
        loadStrings();
    }

    private void loadStrings() {
        final Resources resources = context.getResources();
        chooseFormatMessage = resources.getString(R.string.dlg_export_params_via_email_setter_choose_format);
        deprecatedCharMessage = resources.getString(R.string.dlg_export_params_via_email_setter_deprecated_character_input_error);
        deprecatedCharSetMessage = resources.getString(R.string.dlg_export_params_via_email_setter_deprecated_character_set_input_error);
        filenameWarningMessage = resources.getString(R.string.dlg_export_params_via_email_setter_input_filename_warning);
        filenameHint = resources.getString(R.string.dlg_export_params_via_email_setter_input_filename);
    }

    public void show(final String fileName, final boolean zip) {
        dialog = new FullScreenDialog(context);
        final View view = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_export_params_via_email_setter, null);
        dialog.setContentView(view);

        rootView = (ViewGroup) view.findViewById(R.id.root);
        warningView = (TextView) view.findViewById(R.id.attention);
        formatEdit = (MultiboxEditText) view.findViewById(R.id.met_format);
        filenameEdit = (EditText) view.findViewById(R.id.et_filename);
        zipCheckBox = (CheckBox) view.findViewById(R.id.cb_zip);
        sendButton = (Button) view.findViewById(R.id.btn_send);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);

        // A null or empty name leaves the field empty so that the hint shows.
        if (fileName != null && !fileName.isEmpty()) {
            filenameEdit.setText(fileName);
        }
        zipCheckBox.setChecked(zip);

        bindListeners();
        // Writes the format into its field and resets the hint before the dialog appears.
        updateHint();
        restoreFocus();

        dialog.show();
    }

    private void bindListeners() {
        filenameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                updateHint();
            }
        });
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Clears the record only if this view was the one holding focus.
                if (!hasFocus && focusedView == v) focusedView = null;
                if (hasFocus) {
                    focusedView = v;
                    // Opens the picker and then moves focus back to the root. The format field
                    // therefore does not keep focus, so the next tap focuses it again and reopens
                    // the picker.
                    if (v == formatEdit) {
                        chooseFormat();
                        restoreFocus();
                    }
                }
            }
        };
        formatEdit.setOnFocusChangeListener(focusListener);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private void deliverResult(String filename, ExportFormat format, boolean zip) {
        if (callback != null) {
            callback.onResult(filename, format, zip);
            callback = null;
        }
    }

    /**
     * Undoes whatever validate() showed: it hides the warning line and turns a red filename hint
     * back to the grey default.
     */
    private void updateHint() {
        warningView.setVisibility(View.GONE);

        filenameEdit.setHint(filenameHint);
        filenameEdit.setHintTextColor(Color.LTGRAY);
        formatEdit.setText(format.toString());
    }

    private void chooseFormat() {
        // ATOL1 is the only choice offered.
        final ItemPickerDialog<ExportFormat> chooser = new ItemPickerDialog<ExportFormat>(context, chooseFormatMessage, new ExportFormat[]{ExportFormat.ATOL1});
        chooser.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(final Integer index) {
                // A null index means the picker closed without a choice, and the current format is
                // kept.
                if (index != null) {
                    format = chooser.itemAt(index);
                    updateHint();
                }
            }
        });
        // The current format is passed to the picker when it opens.
        chooser.show(format);
    }

    /**
     * Empty text is returned as it is, so validate() can detect it; otherwise the name goes
     * through format.withExtension.
     */
    private String getFilename() {
        String name = filenameEdit.getText().toString();
        if (!name.isEmpty()) {
            name = format.withExtension(name);
        }
        return name;
    }

    private void showWarning(String message) {
        warningView.setVisibility(View.VISIBLE);
        warningView.setTextColor(Color.RED);
        warningView.setText(message);
    }

    /**
     * Returns true only when the name passes every check, and each failure shows its own message.
     * For example "a/b" fails on '/', "..cfg" fails on "..", ".cfg" fails on ".", and text made
     * only of spaces fails the last check.
     */
    private boolean validate() {
        final String name = getFilename();
        if (name.isEmpty()) {
            // An empty name shows a red hint in the field instead of the warning line, and the
            // method returns false at its end.
            filenameEdit.setHint(filenameWarningMessage);
            filenameEdit.setHintTextColor(Color.RED);
        } else if (name.contains("/")) {
            showWarning(deprecatedCharMessage + " '/'");
        } else {
            for (final String invalid : invalidNames)
                if (name.equals(invalid) || name.startsWith(invalid)) {
                    showWarning(deprecatedCharSetMessage + " '" + invalid + "'");
                    return false;
                }
            // Tests the raw text rather than the name with its extension, so input made only of
            // whitespace is rejected.
            if (filenameEdit.getText().toString().matches("^\\s*$")) {
                showWarning(filenameWarningMessage);
                return false;
            }
            return true;
        }
        return false;
    }

    private void onSend() {
        if (validate()) {
            // The result is delivered before dismiss(); without a dismiss listener, nothing
            // further is reported.
            deliverResult(getFilename(), format, zipCheckBox.isChecked());
            dialog.dismiss();
        }
    }

    protected void restoreFocus() {
        // rootView is null until show() has run, so calling this earlier does nothing.
        if (rootView != null) rootView.requestFocus();
    }

    public interface ExportParamsCallback {
        void onResult(String filename, ExportFormat format, boolean zip);
    }
}
