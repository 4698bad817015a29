/*
 * Collects an export file name, an export format and an optional compress flag in a full-screen
 * dialog, and hands them to a listener when the email button is pressed with an acceptable name.
 * show() inflates the layout, binds the views, attaches the name watcher, the format-field focus
 * listener and both button handlers, then calls refresh() before showing the dialog. refresh()
 * clears any warning and redraws the format text and checkbox visibility from the fields, so it
 * runs after every name edit and every format choice. deliver() drops the listener after its first
 * call, so one instance reports at most one result.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

import org.apache.commons.lang3.ArrayUtils;

public class EmailExportDialog {
    /**
     * Matched with equals against the whole name, so only exactly "." or ".." is refused here.
     */
    private static final String[] RESERVED_NAMES = {"..", "."};

    public interface EmailExportListener {
        void onResult(String filename, boolean zip, ExportFormat mSelectedFileType);
    }

    private EmailExportListener listener;
    private final Context context;
    private Dialog dialog;
    private TextView attentionView;
    private EditText fileNameInput;
    private MultiboxEditText fileTypeInput;
    private CheckBox compressCheckBox;

    /**
     * True from the first two constructors; only the four-argument constructor can clear it, and
     * refresh() then hides the compress checkbox.
     */
    private boolean compressSupported;

    private Button emailButton, cancelButton;
    private View.OnFocusChangeListener focusListener;

    private View focusedView;
    /**
     * Stays CSV when the constructor gets a null or empty format array; otherwise it becomes the
     * first supplied format.
     */
    private ExportFormat selectedFileType = ExportFormat.CSV;
    private ExportFormat[] fileTypes;

    public EmailExportDialog(Context context, ExportFormat[] fileTypes, EmailExportListener listener) {
        this.context = context;
        // ArrayUtils.clone returns null for a null array, so fileTypes may be null and the chooser
        // then falls back to its built-in list.
        this.fileTypes = ArrayUtils.clone(fileTypes);
        if (fileTypes != null && fileTypes.length!=0) {
            this.selectedFileType = fileTypes[0];
        }
        this.listener = listener;
        this.compressSupported = true;
    }

    public EmailExportDialog(Context context, EmailExportListener listener) {
        this(context, null, listener);
    }

    public EmailExportDialog(Context context, ExportFormat[] fileTypes, EmailExportListener listener, boolean compressSupported) {
        this(context, fileTypes, listener);
        this.compressSupported = compressSupported;
    }

    private void showFileTypeChooser() {
        // With no supplied formats the picker offers CSV and XML; the picker is raw-typed, which
        // is why the chosen item is cast back to ExportFormat.
        final ItemPickerDialog picker = new ItemPickerDialog<ExportFormat>(this.context, this.context.getString(R.string.dlg_email_exporter_choose_file_type),
                fileTypes != null && fileTypes.length != 0 ? fileTypes : new ExportFormat[] {ExportFormat.CSV, ExportFormat.XML});
        picker.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer position) {
                // A null position leaves the current format unchanged.
                if (position!=null) {
                    selectedFileType = (ExportFormat)picker.itemAt(position.intValue());
                    refresh();
                }
            }
        });
        picker.show(selectedFileType);
    }

    public void show() {
        // Each call builds a new dialog and rebinds every view field, so refresh() and the
        // handlers always work on the latest dialog.
        this.dialog = new FullScreenDialog(this.context);
        Window window = this.dialog.getWindow();
        View target = window.getLayoutInflater().inflate(R.layout.dlg_export_via_email, null);
        this.fileNameInput = (EditText)target.findViewById(R.id.filename);
        this.fileNameInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Any edit resets the red hint and hides the attention text left by a rejected
                // click.
                EmailExportDialog.this.refresh();
            }
        });
        this.fileNameInput.requestFocus();
        this.attentionView = (TextView)target.findViewById(R.id.attention);
        this.fileTypeInput = (MultiboxEditText)target.findViewById(R.id.filetype);
        this.compressCheckBox = (CheckBox)target.findViewById(R.id.compress);
        this.emailButton = (Button)target.findViewById(R.id.button_email);
        this.cancelButton = (Button)target.findViewById(R.id.btn_cancel);

        // Focusing the format field opens the chooser and then moves focus to the name input, so
        // the field loses focus and a later tap reopens the chooser.
        this.focusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if ((!hasFocus) && (EmailExportDialog.this.focusedView == v)) {
                    EmailExportDialog.this.focusedView = null;
                }
                if (hasFocus) {
                    EmailExportDialog.this.focusedView = v;
                    if (v == EmailExportDialog.this.fileTypeInput) {
                        EmailExportDialog.this.showFileTypeChooser();
                        EmailExportDialog.this.fileNameInput.requestFocus();
                    }
                }
            }
        };
        this.fileTypeInput.setOnFocusChangeListener(this.focusListener);

        this.emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String name = EmailExportDialog.this.fileNameInput.getText().toString();
                // Checks run in order: slash, reserved name, empty, blank. For example "a/b" shows
                // the slash error, "." the reserved-name error, "" turns the hint red, and "   "
                // passes the first three but is blank, so nothing is shown and the dialog stays
                // open.
                if (!name.contains("/")) {
                    for(String reservedName: RESERVED_NAMES) {
                        if (name.equals(reservedName)) {
                            EmailExportDialog.this.attentionView.setVisibility(View.VISIBLE);
                            EmailExportDialog.this.attentionView.setText(EmailExportDialog.this.context.getString(R.string.dlg_fm_deprecated_character_set_input_error, reservedName));
                            return;
                        }
                    }
                    if (name.length() == 0) {
                        EmailExportDialog.this.fileNameInput.setHint(R.string.dlg_fm_input_filename_warning);
                        EmailExportDialog.this.fileNameInput.setHintTextColor(Color.RED);
                    } else if (!EmailExportDialog.this.isBlank(name)) {
                        EmailExportDialog.this.deliver(EmailExportDialog.this.fileNameInput.getText().toString(), EmailExportDialog.this.compressCheckBox.isChecked(), EmailExportDialog.this.selectedFileType);
                        EmailExportDialog.this.dialog.dismiss();
                    }
                } else {
                    EmailExportDialog.this.attentionView.setVisibility(View.VISIBLE);
                    EmailExportDialog.this.attentionView.setText(EmailExportDialog.this.context.getString(R.string.dlg_fm_deprecated_character_input_error, "/"));
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EmailExportDialog.this.dialog.dismiss();
            }
        });
        this.dialog.setContentView(target);
        refresh();
        this.dialog.show();
    }

    private boolean isBlank(String s) {
        // The whole string must match, so any name made only of whitespace counts as blank.
        return s.matches("^\\s*$");
    }

    private void deliver(String filename, boolean zip, ExportFormat fileType) {
        if (this.listener != null) {
            this.listener.onResult(filename, zip, fileType);
            // Cleared so that a second call cannot report a second result.
            this.listener = null;
        }
    }

    /**
     * Uses the views bound in show(), so it must not run before show().
     */
    private void refresh() {
        this.attentionView.setVisibility(View.GONE);
        this.fileNameInput.setHint(R.string.dlg_fm_input_filename);
        this.fileNameInput.setHintTextColor(Color.LTGRAY);
        this.fileTypeInput.setText(this.selectedFileType.toString());
        // Re-evaluated on every refresh, though compressSupported does not change after
        // construction.
        this.compressCheckBox.setVisibility(this.compressSupported ? View.VISIBLE : View.GONE);
    }
}
