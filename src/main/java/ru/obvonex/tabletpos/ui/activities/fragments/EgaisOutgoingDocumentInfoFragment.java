/*
 * Collects the header of an outgoing EGAIS document: a date that defaults to the start of today, a
 * number prefilled with a random UUID and a receiver organization chosen from the clients that
 * egaisService loads. Focusing the receiver field opens the picker, and the chosen client is kept
 * in selectedOrganization and shown in the field. The host reads the result through
 * createDocumentParams, which returns null while the date or number view is unbound.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import java.util.List;
import java.util.UUID;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.filter.ItemRecord;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.ui.activities.EgaisOutgoingDocumentActivity;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.widget.DatePickerText;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

public class EgaisOutgoingDocumentInfoFragment extends BaseFragment {

    @Bind(R.id.date_picker)
    DatePickerText datePickerText;
    @Bind(R.id.edit_number)
    MultiboxEditText editNumber;
    @Bind(R.id.edit_receiver)
    MultiboxEditText editReceiver;

    /**
     * Stays null until the user picks a receiver and is passed unchanged into the document header.
     */
    private Client selectedOrganization;

    public static EgaisOutgoingDocumentInfoFragment newInstance() {
        return new EgaisOutgoingDocumentInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_egais_outgoing_document_info;
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The EXTRA_DOC_TYPE_NUMBER argument must hold the name of a DocumentType constant;
        // valueOf throws when the argument is missing or names no constant.
        EgaisOutgoingDocumentActivity.DocumentType documentType = EgaisOutgoingDocumentActivity.DocumentType.valueOf(getArguments()
                .getString("EXTRA_DOC_TYPE_NUMBER")
        );
        view.setFocusableInTouchMode(true);

        datePickerText.setFocusableView(view);
        datePickerText.setDate(DateUtils.getStartOfToday());
        // Each newly created view gets a fresh random number, and the field's button clears it for
        // manual entry.
        editNumber.setText(UUID.randomUUID().toString());
        editNumber.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNumber.setText("");
            }
        });

        editReceiver.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && v == editReceiver) {
                    showOrganizationPicker();
                    // Dropping focus right away lets the next tap focus the field again and reopen
                    // the picker.
                    editReceiver.clearFocus();
                }
            }
        });

        return view;
    }

    /**
     * Loads every client with no filter and builds display labels in the same order, so the chosen
     * index maps straight back into the clients array; a null result keeps the previous receiver.
     */
    private void showOrganizationPicker() {
        final List<Client> list = egaisService.loadClients((ItemRecord) null).toList();

        final Client[] clients = list.toArray(new Client[list.size()]);
        String[] organizations = new String[clients.length];

        for (int i = 0; i < clients.length; i++) {
            organizations[i] = Client.companion.displayName(clients[i]);
        }

        ListSelectDialog.ResultListener resultListener = new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer result) {
                if (result != null) {
                    selectedOrganization = clients[result];
                    updateReceiverText();
                }
            }
        };

        ItemPickerDialog<Client> listDialog = new ItemPickerDialog<Client>(
                getContext(),
                getString(R.string.egais_outgoing_documents_f_select_org_info_text),
                clients,
                resultListener,
                organizations,
                true,
                new ItemPickerDialog.ItemLabelProvider<Client>() {
                    @Override
                    public String provideLabel(Client value) {
                        return Client.companion.displayName(value);
                    }
                });

        listDialog.show(null);

    }

    private void updateReceiverText() {
        // The view may already be unbound when the dialog answers, so the text is set only while
        // the field exists.
        if (editReceiver != null) {
            editReceiver.setText(Client.companion.displayName(selectedOrganization));
        }
    }

    /**
     * The receiver in the header may be null if none was picked, and the number is taken as typed,
     * so it may be empty.
     */
    public EgaisOutgoingDocumentActivity.DocumentHeader createDocumentParams() {
        return datePickerText == null || editNumber == null
                ? null
                : new EgaisOutgoingDocumentActivity.DocumentHeader(
                datePickerText.getDate(),
                editNumber.getText().toString(),
                selectedOrganization);
    }

}
