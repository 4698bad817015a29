/*
 * Shows a full-screen browser over the external storage roots and reports the chosen folder, file
 * name, format and zip flag to a listener. showFolder() checks that storage is mounted, picks the
 * start folder, builds the dialog, adapter and listeners and shows it; after that, folder changes
 * go through navigateTo(), which reloads the adapter from listEntries() and redraws the header in
 * updateControls(). A null currentDir is the state in which the roots themselves are listed.
 * confirm() resolves and validates the name and in SAVE mode asks before overwriting; finish()
 * reports the result and removes the dismiss listener, so onCancel fires only when the dialog
 * closes without a result. The mode enums decide which controls are visible and whether tapping a
 * file confirms at once.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;
import ru.evotor.utils.FileUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;

public class FileChooserDialog {
    /**
     * validateName also rejects any name that starts with one of these, so ".hidden" and "..x" are
     * refused as well as "." and "..".
     */
    private static final String[] RESERVED_NAMES = {"..", "."};

    public interface FileChooserListener {
        void onResult(String path, String name, ExportFormat fileType, Boolean remove);

        void onCancel();
    }

    public interface NameTransformer {
        String transform(String value);
    }

    public enum FileChooserMode {
        SAVE, OPEN, SELECT
    }

    public enum SelectionMode {
        FILES_ONLY, DIRECTORIES_ONLY, FILES_AND_DIRECTORIES
    }

    /**
     * Directories sort before files; within each group File.compareTo orders entries by their path
     * names.
     */
    private Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        public int compareFiles(File f1, File f2) {
            if ((f1.isDirectory()) && (!f2.isDirectory())) {
                return -1;
            }
            if ((!f1.isDirectory()) && (f2.isDirectory())) {
                return 1;
            }
            return f1.compareTo(f2);
        }
    };

    private Context context;
    private FileChooserMode mode;
    private FileChooserListener listener = null;
    private ArrayAdapter<File> adapter = null;

    private final String title;
    /**
     * Filled once in the constructor; as a set, a path reported twice gives one root entry.
     */
    private final Set<File> roots = new HashSet();
    private Dialog dialog;
    /**
     * Null means the root list is shown instead of a folder's contents.
     */
    private File currentDir;
    /**
     * Set by setAcceptAll; when true, acceptsFile lists every file whatever its name.
     */
    private boolean acceptAllFiles;
    private boolean allowCompress;
    private SelectionMode selectionMode;
    private View rootView;
    private ImageButton backButton;
    private TextView pathView;
    private View fileNameLayout;
    private View formatLayout;
    private TextView titleView;
    private EditText fileNameInput;
    private Button okButton, cancelButton;
    private MultiboxEditText fileTypeInput;
    private CheckBox zipCheckBox;
    private ListView fileList;
    /**
     * May be null, as with the mode-only constructor; then no filter applies, no extension is
     * added and the format row is hidden.
     */
    private ExportFormat fileType;
    private ExportFormat[] fileTypes;
    /**
     * Compiled from the format's filter pattern and recompiled when the user picks another format;
     * it must match the whole file name.
     */
    private Pattern filterPattern = null;
    private NameTransformer nameTransformer;
    private View.OnFocusChangeListener focusListener;
    private View focusedView;

    public static final NameTransformer DEFAULT_NAME_TRANSFORMER = new ZipExtensionAppender();

    public static class ZipExtensionAppender implements NameTransformer {
        @Override
        public String transform(String value) {
            // A name that isZipFile does not accept gets ".zip" appended; any other name is
            // returned unchanged.
            if (!FileUtils.isZipFile(value)) {
                value += ".zip";
            }
            return value;
        }
    }

    public FileChooserDialog(Context context,
                             int titleId,
                             FileChooserListener listener,
                             SelectionMode selectionMode,
                             FileChooserMode mode,
                             ExportFormat defaultType,
                             ExportFormat[] types,
                             boolean showCompress) {
        this.context = context;
        this.listener = listener;
        this.selectionMode = selectionMode;
        this.mode = mode;
        this.fileType = defaultType;
        this.fileTypes = ArrayUtils.clone(types);
        this.allowCompress = showCompress;
        this.title = this.context.getResources().getString(titleId);
        for (String root : FileUtils.getExternalStorageDirs()) {
            roots.add(new File(root));
        }
        // Without a default format there is no pattern, and acceptsFile accepts every file because
        // fileType is also null.
        if (defaultType != null) {
            this.filterPattern = Pattern.compile(defaultType.getFilterPattern());
        }
    }

    public FileChooserDialog(Context context,
                             int titleId,
                             FileChooserListener listener) {
        // Defaults: SAVE mode, files only, CSV selected with CSV and XML offered, compression off.
        this(context, titleId, listener, SelectionMode.FILES_ONLY, FileChooserMode.SAVE, ExportFormat.CSV, new ExportFormat[]{ExportFormat.CSV, ExportFormat.XML}, false);
    }

    public FileChooserDialog(Context context,
                             int titleId,
                             FileChooserListener listener,
                             ExportFormat defaultType,
                             ExportFormat[] types) {
        this(context, titleId, listener, SelectionMode.FILES_ONLY, FileChooserMode.SAVE, defaultType, types, false);
    }

    public FileChooserDialog(Context context,
                             int titleId,
                             FileChooserListener listener,
                             FileChooserMode mode) {
        // No format and no format list, so listing is unfiltered and the format row is hidden in
        // every mode.
        this(context, titleId, listener, SelectionMode.FILES_ONLY, mode, null, null, false);
    }

    private boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        // These are the values of Environment.MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY, so
        // read-only storage still counts as available.
        boolean result = "mounted".equals(state) || "mounted_ro".equals(state);

        if (!result) {
            Log.e("TabletPOS", this.context.getString(R.string.dlg_fm_sd_card_access_error) + " checkMountState call");
        }
        return result;
    }

    private boolean isInsideRoots(File file) {
        if (file != null) {
            String path = file.getPath();
            for (File root : roots) {
                // A plain string prefix test, so a root itself and anything whose path begins with
                // a root's path count as inside.
                if (path.startsWith(root.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void show() {
        showAt(null);
    }

    public void showAt(String path) {
        showWithDefaultName(path, null);
    }

    public void showWithDefaultName(String path, String defaultFileName) {
        showFolder(path == null ? null : new File(path), defaultFileName);
    }

    private void showFolder(File path, String fileName) {
        if (!isStorageMounted()) {
            new InfoMessageDialog(context, context.getString(R.string.dlg_fm_sd_card_access_error)).show();
            return;
        }
        // A null start path, a path outside the roots or a missing one starts the browser at the
        // root list.
        currentDir = isInsideRoots(path) && path.exists() ? path : null;
        // buildDialog also stores the dialog in the field; updateControls must come after it
        // because it uses the views bound there.
        Dialog dialog = buildDialog(listEntries(currentDir), fileName);
        updateControls();
        dialog.show();
    }

    private List<File> listEntries(File folder) {
        List<File> entries = new ArrayList<File>();
        // A null, missing or non-directory folder resets currentDir and lists the roots instead.
        if (folder != null && folder.exists() && folder.isDirectory()) {
            try {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // DIRECTORIES_ONLY drops files before filtering; directories always pass
                        // acceptsFile because they are not regular files.
                        if ((selectionMode == SelectionMode.DIRECTORIES_ONLY) && (!file.isDirectory())) {
                            continue;
                        }
                        if (acceptsFile(file)) {
                            entries.add(file);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("TabletPOS", this.context.getString(R.string.dlg_fm_sd_card_access_error), e);
                new InfoMessageDialog(this.context, this.context.getString(R.string.dlg_fm_error_accessing_folder)).show();
                // Falls back to the root list; the repeat call with null takes the else branch, so
                // it cannot recurse again.
                currentDir = null;
                return listEntries(currentDir);
            }
        } else {
            currentDir = null;
            entries.addAll(roots);
        }
        Collections.sort(entries, fileComparator);
        return entries;
    }

    private boolean acceptsFile(File file) {
        // An entry is listed if any test holds: no format chosen, not a regular file, name matches
        // the format pattern, accept-all set, or compression allowed and the name is a zip name.
        return ((fileType == null) ||
                (!file.isFile()) ||
                ((filterPattern != null) && (filterPattern.matcher(file.getName()).matches())) ||
                (acceptAllFiles) ||
                ((allowCompress) && (FileUtils.isZipFile(file.getName()))));
    }

    private Dialog buildDialog(List<File> files, String fileName) {
        dialog = new FullScreenDialog(this.context);
        Window window = dialog.getWindow();
        rootView = window.getLayoutInflater().inflate(R.layout.dlg_filechooser, null);
        dialog.setContentView(rootView);

        backButton = (ImageButton) rootView.findViewById(R.id.button_back);
        pathView = (TextView) rootView.findViewById(R.id.tv_path);
        fileNameLayout = rootView.findViewById(R.id.layout_file_name);
        formatLayout = rootView.findViewById(R.id.layout_format);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);

        titleView.setText(title);
        fileNameInput = (EditText) rootView.findViewById(R.id.et_filename);
        if (fileName != null && !fileName.isEmpty()) {
            fileNameInput.setText(fileName);
        }
        // OPEN and SELECT hide the name input; the format row stays only when the format is ATOL1,
        // and focus moves to the root view.
        if ((mode.equals(FileChooserMode.OPEN)) || (mode.equals(FileChooserMode.SELECT))) {
            fileNameLayout.setVisibility(View.GONE);
            if ((fileType == null) || (!fileType.equals(ExportFormat.ATOL1))) {
                formatLayout.setVisibility(View.GONE);
            }
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            if (selectionMode.equals(SelectionMode.FILES_ONLY)) {
                // With the OK button hidden, cancel is moved to the right edge in its place.
                okButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
                cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                cancelParams.rightMargin = (int) context.getResources().getDimension(R.dimen.dlg_button_right_margin);
                cancelButton.setLayoutParams(cancelParams);
            }
        } else {
            if (fileType == null) {
                formatLayout.setVisibility(View.GONE);
            }
        }
        fileTypeInput = (MultiboxEditText) rootView.findViewById(R.id.met_file_type_filemanager);
        zipCheckBox = (CheckBox) rootView.findViewById(R.id.cb_zip);

        // Hidden in OPEN or when compression is off; finish() mirrors this by reporting null
        // instead of the checkbox state.
        if ((mode.equals(FileChooserMode.OPEN)) || (!allowCompress)) {
            zipCheckBox.setVisibility(View.GONE);
        }

        adapter = createAdapter(files);

        fileList = (ListView) rootView.findViewById(R.id.lv_filesystem);
        fileList.setAdapter(adapter);

        bindListeners();

        return dialog;
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fileNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateControls();
            }
        });

        // After the chooser opens, focus moves off the format field, to the root view where the
        // name input is hidden and to the name input otherwise, so focusing the field again
        // reopens the chooser.
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ((!hasFocus) && (focusedView == v)) {
                    focusedView = null;
                }
                if (hasFocus) {
                    focusedView = v;
                    if (v == fileTypeInput) {
                        chooseFileType();
                        if ((mode == FileChooserMode.OPEN) || (mode == FileChooserMode.SELECT)) {
                            rootView.requestFocus();
                        } else {
                            fileNameInput.requestFocus();
                        }
                    }
                }
            }
        };
        fileTypeInput.setOnFocusChangeListener(focusListener);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Reports a cancel for every dismissal: cancel button, back at the root list, or storage
        // lost in reloadEntries. finish() removes this listener first.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At the root list the adapter items are the root Files themselves, so the tapped
                // item is entered directly.
                if (currentDir == null) {
                    navigateTo(adapter.getItem(position));
                } else {
                    if (isInsideRoots(currentDir)) {
                        // The target is rebuilt from the row's shown name under currentDir; rows
                        // inside a folder show getName, so this yields the child entry. Without a
                        // name view it stays currentDir.
                        TextView nameControl = (TextView) ((LinearLayout) view.findViewById(R.id.item_filemanager)).findViewById(R.id.file_name);
                        File file = currentDir;
                        if (nameControl != null) {
                            file = new File(currentDir.getAbsoluteFile() + "/" + nameControl.getText().toString());
                        }
                        if (file.isDirectory()) {
                            navigateTo(file);
                        } else {
                            // Tapping a file fills in its name; in OPEN mode setFileName also
                            // confirms at once.
                            setFileName(file.getName());
                        }
                        updateControls();
                    } else {
                        // A folder outside the roots cannot be browsed; the user is sent back to
                        // the root list.
                        showError(context.getString(R.string.dlg_fm_cannot_enter_dir_go_to_extdir));
                        navigateTo(null);
                    }
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN runs onBackPressed once per press; returning true
                // stops the dialog's default back handling, which would dismiss it.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Back goes up one level and only dismisses the dialog from the root list.
     */
    private void onBackPressed() {
        if (currentDir != null) {
            goToParent();
        } else {
            dialog.dismiss();
        }
    }

    private void setFileName(String fileName) {
        fileNameInput.setText(fileName);
        if (mode == FileChooserMode.OPEN) {
            confirm();
        }
    }

    /**
     * A set transformer replaces the extension logic entirely and runs even on empty text;
     * otherwise a non-empty, non-zip name gets the current format's extension through
     * withExtension.
     */
    private String resolveFileName() {
        String path = fileNameInput.getText().toString();
        if (nameTransformer != null) {
            path = nameTransformer.transform(path);
        } else {
            if (!path.isEmpty()) {
                if (fileType != null) {
                    if (!FileUtils.isZipFile(path)) {
                        path = fileType.withExtension(path);
                    }
                }
            }
        }
        return path;
    }

    private void confirm() {
        // At the root list there is no folder to save into or open from.
        if (currentDir == null) {
            showError(context.getString(R.string.dlg_fm_error_accessing_folder));
        } else {
            // SELECT reports the current folder with a null name and skips name validation.
            if (mode.equals(FileChooserMode.SELECT)) {
                finish(null);
            } else {
                final String name = resolveFileName();
                if (validateName(name)) {
                    File file = new File(currentDir.getAbsolutePath() + "/" + name);

                    // Only SAVE asks before overwriting; a "no" or null answer leaves the browser
                    // open for another choice.
                    if ((mode == FileChooserMode.SAVE) && (file.exists())) {
                        YesNoDialog dialog = new YesNoDialog(context,
                                R.string.ce_file_already_exists_rewrite,
                                new YesNoDialog.ResultCallback() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        if (BooleanUtils.isTrue(result)) {
                                            finish(name);
                                        }
                                    }
                                });
                        dialog.show();
                    } else {
                        finish(name);
                    }
                }
            }
        }
    }

    /**
     * Requires a non-null currentDir, which confirm() checks first. The zip flag is null in OPEN
     * mode or without compression, otherwise the checkbox state.
     */
    private void finish(String name) {
        if (listener != null) {
            listener.onResult(currentDir.getAbsolutePath(),
                    name,
                    fileType,
                    ((allowCompress) && (mode != FileChooserMode.OPEN)) ? zipCheckBox.isChecked() : null);
        }
        dialog.setOnDismissListener(null); // no cancel notification once a result has been delivered
        dialog.dismiss();
    }

    private void showError(String text) {
        new InfoMessageDialog(context, text).show();
    }

    private boolean validateName(String name) {
        // Checks run in order: slash, reserved prefix, folder inside roots, empty name for
        // FILES_ONLY, blank raw text, existence in OPEN, then a file or folder mismatch.
        if (!name.contains("/")) {
            for (String reservedName : RESERVED_NAMES) {
                if (name.equals(reservedName) || name.startsWith(reservedName)) {
                    showError(context.getString(R.string.dlg_fm_deprecated_character_set_input_error, reservedName));
                    return false;
                }
            }

            if (!isInsideRoots(currentDir)) {
                showError(context.getString(R.string.dlg_fm_cannot_save_to_current_directory_go_to_extdir));
                navigateTo(null);
                return false;
            }

            if ((name.length() == 0) &&
                    (selectionMode == SelectionMode.FILES_ONLY)) {
                fileNameInput.setHint(R.string.dlg_fm_input_filename_warning);
                fileNameInput.setHintTextColor(Color.RED);
                return false;
            }
            // Tests the raw input rather than the resolved name, so blank text is refused even
            // after an extension or transformer changed it.
            if (fileNameInput.getText().toString().matches("^\\s*$")) {
                showError(context.getString(R.string.dlg_fm_input_filename_warning));
                return false;
            }

            File file = new File(currentDir.getAbsolutePath() + "/" + name);

            if (mode == FileChooserMode.OPEN) {
                if ((!file.exists()) || (!isInsideRoots(file))) {
                    new InfoMessageDialog(context, context.getString(R.string.dlg_fm_file_not_exist)).show();
                    return false;
                }
            }
            // Naming an existing folder in FILES_ONLY mode opens that folder instead of returning
            // it.
            if ((selectionMode == SelectionMode.FILES_ONLY) && (file.isDirectory())) {
                navigateTo(file);
                return false;
            }
            if ((selectionMode == SelectionMode.DIRECTORIES_ONLY) && (file.isFile())) {
                showError(context.getString(R.string.dlg_fm_there_is_not_directory));
                return false;
            }
        } else {
            showError(context.getString(R.string.dlg_fm_deprecated_character_input_error, "/"));
            return false;
        }
        return true;
    }

    /**
     * Outside the roots the error is shown and folder stays null; at a root itself the parent is
     * not taken, so going up from a root also lands on the root list.
     */
    private void goToParent() {
        File folder = null;
        if (!isInsideRoots(currentDir)) {
            showError(context.getString(R.string.dlg_fm_cannot_move_up_go_to_extdir));
        } else {
            if (!roots.contains(currentDir)) {
                folder = currentDir.getParentFile();
            }
        }
        navigateTo(folder);
    }

    private void navigateTo(File file) {
        currentDir = file;
        reloadEntries();
        updateControls();
    }

    /**
     * Lost storage closes the dialog, which fires onCancel through the dismiss listener.
     */
    private void reloadEntries() {
        if (!isStorageMounted()) {
            new InfoMessageDialog(context, context.getString(R.string.dlg_fm_error_accessing_folder)).show();
            dialog.dismiss();
            return;
        }
        // Notifications are held off during clear and addAll so the list redraws once, at
        // notifyDataSetChanged.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(listEntries(currentDir));
        adapter.notifyDataSetChanged();
    }

    private ArrayAdapter<File> createAdapter(List<File> files) {
        return new ArrayAdapter<File>(this.context, R.layout.item_filemanager, R.id.file_name, files) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                ImageView fileTypeImageView = (ImageView) view.findViewById(R.id.file_type);
                TextView fileNameTextView = (TextView) view.findViewById(R.id.file_name);
                File item = getItem(position);
                // Roots show their full path and other entries only their name; the item click
                // handler relies on this name for rows inside a folder.
                fileNameTextView.setText(roots.contains(item) ? item.getPath() : item.getName());

                // Directories and any other non-regular entries get the folder icon.
                if (item.isFile()) {
                    fileTypeImageView.setImageResource(R.drawable.empty);
                } else {
                    fileTypeImageView.setImageResource(R.drawable.ico_group);
                }

                return view;
            }
        };
    }

    private void updateControls() {
        if (currentDir != null) {
            backButton.setVisibility(View.VISIBLE);
            pathView.setVisibility(View.VISIBLE);
            pathView.setText(currentDir.getAbsolutePath());
        } else {
            backButton.setVisibility(View.INVISIBLE);
            pathView.setVisibility(View.INVISIBLE);
        }
        // Resets the red warning hint that validateName may have set; this runs after every edit
        // of the name.
        fileNameInput.setHint(R.string.dlg_fm_input_filename);
        fileNameInput.setHintTextColor(Color.LTGRAY);
        if (fileType != null) {
            fileTypeInput.setText(fileType.toString());
        }
    }

    private void chooseFileType() {
        final ItemPickerDialog picker = new ItemPickerDialog<ExportFormat>(context,
                context.getString(R.string.dlg_fm_choose_file_type), fileTypes);
        picker.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer position) {
                if (position != null) {
                    fileType = (ExportFormat) picker.itemAt(position.intValue());
                    // The new format's pattern is compiled and the list reloaded, so the listing
                    // matches the new format at once.
                    filterPattern = Pattern.compile(fileType.getFilterPattern());
                    reloadEntries();
                    updateControls();
                }
            }
        });
        picker.show(fileType);
    }

    /**
     * Overrides the default extension logic in resolveFileName; DEFAULT_NAME_TRANSFORMER forces a
     * zip extension.
     */
    public void setNameTransformer(NameTransformer nameTransformer) {
        this.nameTransformer = nameTransformer;
    }

    public void setAcceptAll(boolean acceptAll) {
        this.acceptAllFiles = acceptAll;
    }

    /**
     * Replaces the constructor's listener; with null, neither results nor cancels are reported.
     */
    public void setListener(FileChooserListener listener) {
        this.listener = listener;
    }

}
