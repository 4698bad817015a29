/*
 * Edits one exchange channel, or creates one, through a form with a caption, a channel type and a
 * directory. loadData reads the channel whose id came in the arguments and fills the form. The
 * type and directory fields open picker dialogs that change channelType and directory and redraw
 * the form. The accept menu item runs saveChannel, which validates the form, builds a channel
 * object from it, updates or inserts it through ExchangeUtils, stops auto exchange if the channel
 * is in use, and closes the host activity with RESULT_OK.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ChannelType;
import ru.obvonex.tabletpos.engine.channel.FileChannel;
import ru.obvonex.tabletpos.engine.exchange.ExchangeUtils;
import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;

public class EditChannelPropertiesFragment extends BaseFragment {

    /**
     * Bundle key that newInstance writes the id under and getChannelPropertiesId reads it back
     * from.
     */
    private static final String ARGUMENT_NAME_CHANNEL_PROPERTIES_ID = "ARGUMENT_NAME_CHANNEL_PROPERTIES_ID";

    private String channelTypeTitle;
    private String emptyNameMessage;
    private String emptyDirectoryMessage;

    @Bind(R.id.edit_caption)  EditText editName;
    @Bind(R.id.edit_type)     EditText editType;
    @Bind(R.id.edit_directory) EditText editDirectory;


    /**
     * Stored channel set by loadChannel; it stays null for a new channel, which makes saveChannel
     * insert instead of update.
     */
    private AbstractChannel channel;
    /**
     * Type shown in the form and used by saveChannel and buildChannelFromForm; it is FILE_SYSTEM
     * until a stored channel or the type dialog sets it.
     */
    private ChannelType channelType = ChannelType.FILE_SYSTEM;
    /**
     * Directory shown in editDirectory, set from a loaded FileChannel or from the directory
     * chooser.
     */
    private String directory;

    /**
     * Pass -1 to create a channel, because loadChannel skips the lookup for that id.
     */
    public static EditChannelPropertiesFragment newInstance(long channelPropertiesId) {
        EditChannelPropertiesFragment fragment = new EditChannelPropertiesFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARGUMENT_NAME_CHANNEL_PROPERTIES_ID, channelPropertiesId);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected long getChannelPropertiesId() {
        return getArguments().getLong(ARGUMENT_NAME_CHANNEL_PROPERTIES_ID);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_accept, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = true;

        switch (menuItem.getItemId()) {
            // saveChannel may return early after showing a validation message, and then the screen
            // stays open.
            case R.id.action_accept:
                saveChannel();
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }

        return result;
    }


    @Override
    protected void loadData() {
        // The channel is read and the form filled only while wasResumed is false; otherwise the
        // form contents, channelType and directory stay as they are.
        if (!wasResumed) {
            loadChannel();
            updateFieldsFromChannel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_edit_channel_properties;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        // Without setHasOptionsMenu(true) onCreateOptionsMenu is not called, so the accept item
        // would not be shown.
        setHasOptionsMenu(true);
        setClickListeners();
    }

    @Override
    protected void prepareView() {
        Resources res = getResources();
        emptyNameMessage = res.getString(R.string.edit_channel_properties_f_msg_empty_name);
        channelTypeTitle = res.getString(R.string.edit_channel_properties_f_choose_channel_type_text);
        emptyDirectoryMessage = res.getString (R.string.edit_channel_properties_f_msg_empty_directory);
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    protected void setClickListeners() {
        editType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelTypeDialog();
            }
        });

        editDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirectoryDialog();
            }
        });
    }

    private void showChannelTypeDialog() {

        // dialog is final so the callback can map the chosen index back to a ChannelType through
        // itemAt; show(channelType) preselects the current type.
        final ItemPickerDialog<ChannelType> dialog = new ItemPickerDialog<>(this.getActivity(), channelTypeTitle, ChannelType.values());
        ListSelectDialog.ResultListener callback = new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer res) {
                // A null index means nothing was picked, and channelType is left unchanged.
                if (res != null) {
                    channelType = dialog.itemAt(res);
                    updateFieldsFromChannel();
                }
            }
        };
        dialog.setCallback(callback);
        dialog.show(channelType);
    }

    private void showDirectoryDialog() {

        FileChooserDialog.FileChooserListener callback = new FileChooserDialog.FileChooserListener() {
            @Override
            public void onResult(String path, String filename, ExportFormat format, Boolean exportFullInfo) {
                // Every result is stored as the last report export directory, even a null or empty
                // path; only a non-empty path replaces directory.
                AppSettings.getInstance().setLastReportExportDirectory(path);
                if (path != null && !path.isEmpty()) {
                    directory = path;
                    updateFieldsFromChannel();
                }
            }

            @Override
            public void onCancel() {}
        };

        // Opens a chooser limited to directories, in select mode, starting at the current
        // directory.
        new FileChooserDialog(
                getActivity(),
                R.string.edit_channel_properties_f_directory,
                callback,
                FileChooserDialog.SelectionMode.DIRECTORIES_ONLY,
                FileChooserDialog.FileChooserMode.SELECT,
                null,
                null,
                false).showAt(directory);
    }

    private void loadChannel() {
        long channelPropertiesId = getChannelPropertiesId();

        // For an id of -1 there is no lookup and channel stays null.
        if (channelPropertiesId != -1) {
            channel = ExchangeUtils.getChannel(channelPropertiesId);
        }
        if (channel != null) {
            // Only the name is written to the form here; type and directory go into fields that
            // updateFieldsFromChannel shows right after.
            editName.setText(channel.getDescription());
            channelType = channel.getType();
            switch (channelType) {
                case FILE_SYSTEM:
                    // The cast relies on a FILE_SYSTEM channel being a FileChannel; for other
                    // types directory keeps its previous value.
                    FileChannel fileChannel = (FileChannel) channel;
                    directory = fileChannel.getPath();
                    break;
            }
        }
    }

    private void saveChannel() {
        // The checks run in order, empty name first and then, for FILE_SYSTEM, an empty directory
        // text; the first failure shows its message and nothing is saved.
        if (editName.getText().toString().isEmpty()) {
            showMessage(emptyNameMessage);
            return;
        }
        if (channelType.equals(ChannelType.FILE_SYSTEM) && editDirectory.getText().toString().isEmpty())  {
            showMessage(emptyDirectoryMessage);
            return;
        }

        // A fresh object is built from the form; for an existing channel it takes over the stored
        // id and name, so only description and path come from the form.
        AbstractChannel updatedchannel = buildChannelFromForm();

        if (channel != null) {
            updatedchannel.setId(channel.getId());
            updatedchannel.setName(channel.getName());
            ExchangeUtils.updateChannel(updatedchannel);
        }
        else {
            ExchangeUtils.insertChannel(updatedchannel);
        }

        // The check uses the id of the built channel; if the channel is in use, the auto exchange
        // service is stopped.
        if (ExchangeUtils.isChannelUsed(updatedchannel.getId())) {
            AutoExchangeService.stopExchange(getActivity());
        }

        // Returns RESULT_OK with an empty Intent to the host activity and closes it.
        getActivity().setResult(Activity.RESULT_OK, new Intent());
        getActivity().finish();
    }

    private AbstractChannel buildChannelFromForm() {
        AbstractChannel result = null;

        // Only FILE_SYSTEM builds a channel; for any other type the result stays null.
        switch (channelType) {
            case FILE_SYSTEM:
                result = new FileChannel();
                result.setDescription(editName.getText().toString());
                ((FileChannel)result).setPath(editDirectory.getText().toString());
                break;
        }
        return result;
    }

    private void updateFieldsFromChannel() {
        // Reads channelType and directory rather than channel, so the form also shows picks from
        // the dialogs made before saving.
        editType.setText(channelType.getLabel());
        editDirectory.setText(directory);
    }

}
