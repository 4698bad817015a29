/*
 * Builds a license request as a short XML-style text, hands it to an email app through a send
 * intent and a chooser, then writes an INFO event to EventJournal. The requestType and restoreType
 * fields drive everything. refreshRequestType shows only the input rows each choice needs.
 * Focusing a type box opens a picker that updates the field and refreshes. sendEmail validates the
 * input and picks the body from the same pair. Labels of both enums are loaded in the constructor,
 * before show() can display them.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

/**
 * Диалоговое окно работы с лицензиями
 */
public class LicenseRequestDialog {
    private final Context context;
    private Dialog dialog;
    /**
     * Read from AppSettings once in the constructor and put into the serial field on each show().
     */
    private final String serialNumber;
    private final String deviceId;
    private TextView lidLabel;
    private TextView serialLabel;
    private TextView didLabel;
    private EditText lidEdit;
    private EditText serialEdit;
    private EditText didEdit;
    private MultiboxEditText requestTypeBox;
    private MultiboxEditText restoreTypeBox;
    private Button sendButton;
    private Button cancelButton;
    private View.OnFocusChangeListener focusListener;
    /**
     * Records which watched box holds focus; it is cleared only when that same view loses focus.
     */
    private View focusedView = null;
    /**
     * Starting choices: generate, and restore by DID once the restore box is shown.
     */
    private RequestType requestType = RequestType.GENERATE;
    private RestoreType restoreType = RestoreType.DID;
    private String generateEmailText;
    private String restoreEmailText;
    private String restoreTypeTitle;

    public LicenseRequestDialog(Context context, String deviceId) {
        this.context = context;
        AppSettings appSettings = AppSettings.getInstance();
        this.serialNumber = appSettings.getFprintSN();
        this.deviceId = deviceId;
        // Labels live in the shared enum constants, so they are reloaded for every dialog;
        // toString returns null until this has run.
        RequestType.loadLabels(context);
        RestoreType.loadLabels(context);
        Resources resources = context.getResources();
        generateEmailText
                = resources.getString(R.string.registered_event_request_for_generate_license_via_email_text);
        restoreEmailText
                = resources.getString(R.string.registered_event_request_for_restore_license_via_email_text);
        restoreTypeTitle = resources.getString(R.string.dlg_lr_txt_restore_type_selection);
    }

    public void show() {
        dialog = new FullScreenDialog(context);
        View view = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_license_request_via_email, null);
        lidLabel = (TextView)view.findViewById(R.id.tv_lid);
        serialLabel = (TextView)view.findViewById(R.id.tv_fprint_serial);
        didLabel = (TextView)view.findViewById(R.id.tv_did);
        lidEdit = (EditText)view.findViewById(R.id.edit_lid);
        serialEdit = (EditText)view.findViewById(R.id.et_fprint_serial);
        serialEdit.setText(serialNumber);
        // Caps typing at 8 characters, the top of the 6 to 8 range that sendEmail accepts for
        // serial restores.
        serialEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        didEdit = (EditText)view.findViewById(R.id.et_did);
        didEdit.setText(deviceId);
        didEdit.setEnabled(false);//обязательно только для чтения
        requestTypeBox = (MultiboxEditText)view.findViewById(R.id.met_request_type);
        restoreTypeBox = (MultiboxEditText)view.findViewById(R.id.met_restore_type);
        sendButton = (Button)view.findViewById(R.id.btn_send_email);
        cancelButton = (Button)view.findViewById(R.id.btn_cancel);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus opens the matching picker. Focus can return to a box, and so
                // reopen its picker, after focusFirstVisible has moved focus off it.
                if (!hasFocus && focusedView == view) {
                    focusedView = null;
                }

                if (hasFocus) {
                    focusedView = view;
                    if (view == requestTypeBox) {
                        showRequestTypePicker();
                    } else if (view == restoreTypeBox) {
                        showRestoreTypePicker();
                    }
                }
            }
        };

        requestTypeBox.setOnFocusChangeListener(focusListener);
        restoreTypeBox.setOnFocusChangeListener(focusListener);

        dialog.setContentView(view);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        // Forces typed letters to upper case; setFilters replaces any filters the edit had before.
        lidEdit.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        // Sets the box texts and row visibility before show, so the first layout already has the
        // right rows.
        refreshRequestType();

        dialog.show();

        // Runs after show() so that focus lands on an input of the displayed dialog.
        focusFirstVisible();
    }

    private void refreshRequestType() {
        requestTypeBox.setText(requestType.toString());
        // The restore box text is set even while hidden, so it is current when restore is picked.
        restoreTypeBox.setText(restoreType.toString());
        restoreTypeBox.setVisibility(requestType == RequestType.GENERATE ? View.GONE : View.VISIBLE);

        // Generate needs the LID and DID rows and hides the restore box. Restore shows the restore
        // box plus exactly one row chosen by restoreType; for example, RESTORE with SERIAL shows
        // only the serial row.
        if (requestType == RequestType.GENERATE) {
            setSerialRowVisible(false);
            setDidRowVisible(true);
            setLidRowVisible(true);
            lidEdit.requestFocus();
        } else {
            switch (restoreType) {
                case SERIAL:
                    setSerialRowVisible(true);
                    setDidRowVisible(false);
                    setLidRowVisible(false);
                    break;
                case DID:
                    setSerialRowVisible(false);
                    setDidRowVisible(true);
                    setLidRowVisible(false);
                    break;
                case LID:
                    setSerialRowVisible(false);
                    setDidRowVisible(false);
                    setLidRowVisible(true);
                    break;
            }
        }
    }

    private void focusFirstVisible() {
        // Checks in the order LID, DID, serial; with none visible, focus is left where it is.
        if (lidEdit.getVisibility() == View.VISIBLE) {
            lidEdit.requestFocus();
        } else if (didEdit.getVisibility() == View.VISIBLE) {
            didEdit.requestFocus();
        } else if (serialEdit.getVisibility() == View.VISIBLE) {
            serialEdit.requestFocus();
        }
    }

    private void setSerialRowVisible(boolean visibility) {
        // Each row is a label plus its edit, hidden with GONE so it takes no space.
        serialLabel.setVisibility(visibility ? View.VISIBLE : View.GONE);
        serialEdit.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void setDidRowVisible(boolean visibility) {
        didLabel.setVisibility(visibility ? View.VISIBLE : View.GONE);
        didEdit.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void setLidRowVisible(boolean visibility) {
        lidLabel.setVisibility(visibility ? View.VISIBLE : View.GONE);
        lidEdit.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void showRequestTypePicker() {
        final ItemPickerDialog<RequestType> picker = new ItemPickerDialog<>(context,
                context.getResources().getText(R.string.dlg_lr_txt_request_type_selection).toString(),
                RequestType.values());

        // picker.show gets the current value. A null index keeps the old choice, but focus still
        // moves to an input and off the box.
        picker.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer index) {
                if (index != null) {
                    requestType = picker.itemAt(index);
                    refreshRequestType();
                }

                focusFirstVisible();
            }
        });

        picker.show(requestType);
    }

    private void showRestoreTypePicker() {
        final ItemPickerDialog<RestoreType> picker = new ItemPickerDialog<>(context,
                restoreTypeTitle,
                RestoreType.values(),
                RestoreType.getHints());

        picker.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer index) {
                if (index != null) {
                    restoreType = picker.itemAt(index);
                    refreshRequestType();
                }

                focusFirstVisible();
            }
        });

        picker.show(restoreType);
    }

    private void sendEmail() {
        String serial = serialEdit.getText().toString();
        String did = didEdit.getText().toString();
        String lid = lidEdit.getText().toString();

        // A serial restore needs 6 to 8 characters. For example, a 5-character serial shows the
        // error dialog, nothing is sent, and this dialog stays open.
        if (requestType == RequestType.RESTORE
                && restoreType == RestoreType.SERIAL
                && (serial.length() < 6 || serial.length() > 8)) {
            InfoMessageDialog dialog = new InfoMessageDialog(context,
                    context.getResources().getText(R.string.dlg_lr_txt_incorrect_fprint_serial).toString());
            dialog.show();
            return;
        }

        // The license ID must be exactly 35 characters whenever it goes into the body: for
        // generate, and for restore by LID.
        if ((requestType == RequestType.GENERATE || restoreType == RestoreType.LID) && lid.length() != 35) {
            InfoMessageDialog dialog = new InfoMessageDialog(context,
                    context.getResources().getText(R.string.dlg_lr_txt_incorrect_lid).toString());
            dialog.show();
            return;
        }

        String emailText;

        if (requestType == RequestType.RESTORE) {
            // Each restore body carries one value filled in by String.format. DID and serial
            // restores share the DeviceID element and the same FormID, and differ only in which
            // field's text is inserted.
            switch (restoreType) {
                case DID:
                    emailText = String.format("<version>01</version>" +
                            "<License>" +
                            "<DeviceID>%s</DeviceID>" +
                            "<FormID>022B</FormID>" +
                            "</License>", did);
                    break;
                case LID:
                    emailText = String.format("<version>01</version>" +
                            "<License>" +
                            "<LicenseID>%s</LicenseID>" +
                            "<FormID>021</FormID>" +
                            "</License>", lid);
                    break;
                case SERIAL:
                    emailText = String.format("<version>01</version>" +
                            "<License>" +
                            "<DeviceID>%s</DeviceID>" +
                            "<FormID>022B</FormID>" +
                            "</License>", serial);
                    break;
                default:
                    emailText = null;
            }
        } else {
            // The generate body fills the literal %lid and %did markers with String.replace, so it
            // holds both the LID and the DID; the LID replacement runs first.
            emailText = ("<version>01</version>" +
                    "<License>" +
                    "<LicenseID>%lid</LicenseID>" +
                    "<DeviceID>%did</DeviceID>" +
                    "<FormID>01B</FormID>" +
                    "</License>").replace("%lid", lid).replace("%did", did);
        }

        // ACTION_SEND with a subject, a fixed recipient array and the body. createChooser lets the
        // user pick the app, which is started from this dialog's context.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/Message");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "LicenseGenerator");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "license@vendor.example" });
        sendIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.dlg_lr_choose_email_client)));

        // The event is logged once the chooser has been started; nothing here learns whether the
        // mail was actually sent.
        switch (requestType) {
            case GENERATE:
                EventJournal.logEvent(LogLevel.INFO, OperationType.SYSTEM, generateEmailText);
                break;
            case RESTORE:
                EventJournal.logEvent(LogLevel.INFO, OperationType.SYSTEM, restoreEmailText);
        }

        // Closes only after the intent and the log entry.
        dialog.dismiss();
    }

    /**
     * The two request kinds; each keeps its string resource id and the label that loadLabels reads
     * from it.
     */
    private enum RequestType {
        GENERATE(R.string.dlg_lr_txt_request_type_generate),
        RESTORE(R.string.dlg_lr_txt_request_type_restore);

        private int labelResId;
        private String label;

        private RequestType(int labelResId) {
            this.labelResId = labelResId;
        }

        public static void loadLabels(Context context) {
            Resources resources = context.getResources();
            for (RequestType r : values()) {
                r.label = resources.getText(r.labelResId).toString();
            }
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The three restore keys, each with a label and a longer hint that are passed to the restore
     * picker.
     */
    private enum RestoreType {
        SERIAL(R.string.dlg_lr_txt_restore_type_by_serial,
                R.string.dlg_lr_restore_by_serial_number_additional_info),
        DID(R.string.dlg_lr_txt_restore_type_by_did,
                R.string.dlg_lr_restore_by_device_id_additional_info),
        LID(R.string.dlg_lr_txt_restore_type_by_lid,
                R.string.dlg_lr_restore_by_lic_id_additional_info);

        private int labelResId;
        private int hintResId;
        private String label;
        private String hint;

        private RestoreType(int labelResId, int hintResId) {
            this.labelResId = labelResId;
            this.hintResId = hintResId;
        }

        /**
         * Fills label and hint for every constant; enum constants are single instances, so all
         * dialogs share these values.
         */
        public static void loadLabels(Context context) {
            Resources resources = context.getResources();
            for (RestoreType r : values()) {
                r.label = resources.getText(r.labelResId).toString();
                r.hint = resources.getText(r.hintResId).toString();
            }
        }

        /**
         * Hints come in values() order, so index i lines up with the i-th item passed alongside
         * them to ItemPickerDialog.
         */
        public static String[] getHints() {
            RestoreType[] types = values();
            String[] hints = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                hints[i] = types[i].hint;
            }
            return hints;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
