/*
 * Lets the user build a file name by typing or by tapping buttons that append fixed template
 * strings. The edit's floating label shows the current text after
 * ExchangeUtils.replaceFileNameTemplates has processed it. The constructor reads the six template
 * strings from resources. show() builds a fresh Dialog and its buttons in createView, and only
 * afterwards binds the edit field, so fileNameEdit exists before any button can be tapped. OK
 * passes the raw text of the edit to the callback set by setListener; that callback is read at
 * click time, so it may be set before or after show().
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.rengwuxian.materialedittext.MaterialEditText;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.exchange.ExchangeUtils;

public class FileNameTemplateDialog {
    private final Context context;
    /**
     * Text put into the edit each time show() binds the field.
     */
    private String initialName;
    private Dialog dialog;
    private FileNameCallback callback;
    private MaterialEditText fileNameEdit;
    private Button dateTimeButton;
    private Button reportNumberButton;
    private Button posNumberButton;
    private Button unitNumberButton;
    private Button dashButton;
    private Button extensionButton;
    private Button okButton;
    private Button cancelButton;
    /**
     * Each template string is appended unchanged by its button and loaded once in the constructor.
     * The dash and extension buttons keep their layout texts because setButtonTexts does not touch
     * them.
     */
    private String dateTimeTemplate;
    private String reportNumberTemplate;
    private String posNumberTemplate;
    private String unitNumberTemplate;
    private String dashTemplate;
    private String extensionTemplate;

    public FileNameTemplateDialog(Context context, String initialName) {
        this.context = context;
        this.initialName = initialName;
        loadTemplates();
    }

    private void loadTemplates() {
        Resources resources = context.getResources();
        dateTimeTemplate = resources.getString(R.string.dlg_filename_template_date_time_template);
        reportNumberTemplate = resources.getString(R.string.dlg_filename_template_report_number_template);
        posNumberTemplate = resources.getString(R.string.dlg_filename_template_pos_number_template);
        unitNumberTemplate = resources.getString(R.string.dlg_filename_template_unit_number_template);
        dashTemplate = resources.getString(R.string.dlg_filename_template_dash_template);
        extensionTemplate = resources.getString(R.string.dlg_filename_template_extension_template);
    }

    /**
     * Each call inflates a new dialog and view. createView must run first because bindFileNameEdit
     * searches the view it returns.
     */
    public void show() {
        bindFileNameEdit(createView());
        dialog.show();
    }

    public void setListener(FileNameCallback callback) {
        this.callback = callback;
    }

    private View createView() {
        dialog = new Dialog(context);
        View view = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_filename_template, null);
        // requestWindowFeature has to come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Back or an outside touch ends up here; the callback is not called on this path.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        dateTimeButton = (Button) view.findViewById(R.id.button_date_time_template);
        reportNumberButton = (Button) view.findViewById(R.id.button_report_number_template);
        posNumberButton = (Button) view.findViewById(R.id.button_pos_number_template);
        unitNumberButton = (Button) view.findViewById(R.id.button_unit_number_template);
        dashButton = (Button) view.findViewById(R.id.button_dash_template);
        extensionButton = (Button) view.findViewById(R.id.button_extension_template);

        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        okButton = (Button) view.findViewById(R.id.button_ok);

        setButtonTexts();

        // Button clicks use appendText, which needs fileNameEdit; show() binds it right after this
        // method returns, before the dialog is displayed.
        bindButtons();

        return view;
    }

    private void bindButtons() {
        dateTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText(dateTimeTemplate);
            }
        });
        reportNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText(reportNumberTemplate);
            }
        });
        posNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText(posNumberTemplate);
            }
        });
        unitNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText(unitNumberTemplate);
            }
        });
        dashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText(dashTemplate);
            }
        });
        extensionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText(extensionTemplate);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, OK just closes the dialog and the typed text is dropped.
                if (callback != null) {
                    callback.accept(fileNameEdit.getText().toString());
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * TextView.append adds at the end of the buffer, not at the cursor, so templates always go
     * after what is already typed.
     */
    private void appendText(String text) {
        fileNameEdit.append(text);
    }

    private void setButtonTexts() {
        dateTimeButton.setText(buildHint(R.string.dlg_filename_template_button_date_time_main_text,
                R.string.dlg_filename_template_button_date_time_hint));
        reportNumberButton.setText(buildHint(R.string.dlg_filename_template_button_report_number_main_text,
                R.string.dlg_filename_template_button_report_number_hint));
        posNumberButton.setText(buildHint(R.string.dlg_filename_template_button_pos_number_main_text,
                R.string.dlg_filename_template_button_pos_number_hint));
        unitNumberButton.setText(buildHint(R.string.dlg_filename_template_button_unit_number_main_text,
                R.string.dlg_filename_template_button_unit_number_hint));
    }

    /**
     * Joins the two strings and gives only the hint part the textsize_floating_hint dimension, a
     * float pixel value truncated to int. For example, a 4-character main text and a 6-character
     * hint give a span over indices 4 to 10, and the first 4 characters keep the button's own
     * size. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
     */
    private Spannable buildHint(int mainText, int hint) {
        Resources resources = context.getResources();
        String mainString = resources.getString(mainText);
        String hintString = resources.getString(hint);


        Spannable spannable = new SpannableString(mainString + hintString);
        spannable.setSpan(new AbsoluteSizeSpan((int) (resources.getDimension(R.dimen.textsize_floating_hint))),
                mainString.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    private void bindFileNameEdit(View view) {
        fileNameEdit = (MaterialEditText) view.findViewById(R.id.edit_file_name_template);
        fileNameEdit.setText(initialName);
        // setText runs before the watcher is attached, so it fires no afterTextChanged here; this
        // explicit call gives the label its first value.
        updateFloatingLabel(initialName);
        fileNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change, typed or appended by a button, recomputes the label from the whole
                // text.
                String fileName = editable.toString();
                updateFloatingLabel(fileName);
            }
        });
    }

    /**
     * Only the label shows the replaced form, resolved with this context's resources; the edit
     * content itself is left unchanged.
     */
    private void updateFloatingLabel(String fileName) {
        fileNameEdit.setFloatingLabelText(
                ExchangeUtils.replaceFileNameTemplates(fileName, context.getResources()));
    }

    /**
     * Gets the raw edit text when OK is tapped.
     */
    public interface FileNameCallback {
        void accept(String fileName);
    }
}
