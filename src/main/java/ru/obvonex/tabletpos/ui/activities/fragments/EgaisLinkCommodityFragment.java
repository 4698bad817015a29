/*
 * Shows the EGAIS documents held in storage as a list and lets the user link each one to a tablet
 * commodity, either by creating a new commodity or by picking an existing one. Tapping a row opens
 * a create-or-select dialog, stores the row in selectedIndex and launches the editing or list
 * activity. onFragmentResult then uses that index to attach the returned commodity, save the
 * document and reload. On each reload the content callbacks try to auto-link documents that have
 * no articul through egaisService and count the ones still unlinked. The done button is enabled
 * only while that count is zero.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.SessionState.PaymentDocument;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.ExciseCodes;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.SimpleListCursor;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.CommodityListActivity;
import ru.obvonex.tabletpos.ui.activities.EditCommodityActivity;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.dialog.ConfirmDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.AbbreviationUtils;
import ru.evotor.utils.NumberUtils;

public class EgaisLinkCommodityFragment extends AbstractDataManagementFragment {

    @Bind(R.id.list)
    ListView listView;
    @Bind(R.id.button_done)
    Button buttonDone;

    private ActivityCallbacks dataManager;
    private CommodityAdapter adapter;

    /**
     * Shared between the content callbacks, which fill it from storage, and the result handler,
     * which looks rows up by selectedIndex; adapter positions match positions here because the
     * cursor wraps this same list.
     */
    private List<SessionState.PaymentDocument> egaisItems = new ArrayList<>();
    /**
     * Written by linkCommodities on each reload and read by updateDoneButton; zero means every
     * document either has an articul or was auto-linked on the last pass.
     */
    private volatile int unlinkedCount = 0;
    /**
     * Row last tapped, set before an activity is launched so that its result can be applied to
     * that document; it starts at 0.
     */
    private int selectedIndex;

    public EgaisLinkCommodityFragment() {
        super(true);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // A reload is requested here only while the base class's wasResumed flag is false.
        if (!wasResumed) {
            reload();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_egais_link_commodity;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View rootView,
                               Bundle savedInstanceState) {


        // The button can finish the activity only while it is enabled, and updateDoneButton
        // enables it only when no document is left unlinked.
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAbstractActivity().finishWithSuccess();
            }
        });

        releaseSources();

    }

    /**
     * Creates the adapter with no data, since refresh supplies the cursor later, and wires row
     * taps to a dialog whose positive answer creates a new commodity and whose negative answer
     * opens the commodity list for selection.
     */
    private void releaseSources() {
        adapter = new CommodityAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                final PaymentDocument item = (PaymentDocument) adapter.getItem(position);

                final ConfirmDialog dialog = new ConfirmDialog(getContext(),
                        getString(R.string.egais_link_commodity_f_create_new_or_select),
                        null,
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onResult(Boolean result) {

                                // A null result leaves the row untouched; true leads to creating a
                                // commodity and false to selecting one.
                                if (result != null) {
                                    if (result) {
                                        startCommodityEdit(position, item);
                                    } else {
                                        showInputDialog(position, item);
                                    }
                                }
                            }
                        });

                dialog.setPositiveText(getString(R.string.egais_link_commodity_f_create));
                dialog.setNegativeText(getString(R.string.egais_link_commodity_f_select));
                dialog.show();

            }
        });
    }

    /**
     * Passes the document's getQuantity value as the EGAIS alco code to the list activity in link
     * mode; its answer arrives in onFragmentResult under the CommodityListActivity request code.
     */
    private void showInputDialog(int position, PaymentDocument item) {
        this.selectedIndex = position;

        Intent intent = new Intent(getActivity(), CommodityListActivity.class);
        CommodityListActivity.putOperationType(intent, OperationType.LINK_EGAIS_COMMODITY_TO_TABLET_COMMODITY);
        EditCommodityActivity.setEgaisAlcoCode(intent, item.getQuantity());

        startActivityForResult(intent, getRequestCode(CommodityListActivity.class));
    }

    private void startCommodityEdit(int position, PaymentDocument item) {

        selectedIndex = position;

        Intent intent = new Intent(getAbstractActivity(), EditCommodityActivity.class);

        EditCommodityActivity.setRequestFromCloud(intent, false);

        EditCommodityActivity.setOperationType(intent,
                ExciseCodes.INSTANCE.isNotExciseCode(item.getCode()) ?
                        CommodityType.ALCOHOL_MARKED :
                        CommodityType.ALCOHOL_NOT_MARKED);

        // getPrice holds the EGAIS product name, not a price: the new commodity gets no price.
        EditCommodityActivity.setPrice(intent, null);
        // The new commodity is prefilled from the document: measure id 1, alcohol by volume parsed
        // from getBarcode, product kind code from getCode, tare volume parsed from
        // getBalanceQuantity and the alco code from getQuantity.
        EditCommodityActivity.setMeasureId(intent, 1L);
        EditCommodityActivity.setAlcoholByVolume(intent,
                NumberUtils.parseDecimal(item.getBarcode()));
        EditCommodityActivity.setAlcoholProductKindCode(intent,
                item.getCode());
        EditCommodityActivity.setTareVolume(intent,
                NumberUtils.parseDecimal(item.getBalanceQuantity()));
        EditCommodityActivity.setEgaisAlcoCode(intent, item.getQuantity());

        startActivityForResult(intent, getRequestCode(EditCommodityActivity.class));
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == getRequestCode(EditCommodityActivity.class) &&
                resultCode == Activity.RESULT_OK) {
            // If the outCommodityId extra is absent, -1 is looked up instead, and a null commodity
            // skips the linking.
            long id = data.getLongExtra("outCommodityId", -1L);
            Commodity commodity = CommodityManager.findById(id, false);
            if (commodity != null) {
                PaymentDocument item = getSelectedItem();
                if (item != null) {
                    // save code for new commodity
                    item.setCommodity(commodity);
                    // Persisting the document and then reloading rebuilds the cursor, recounts the
                    // unlinked documents and refreshes the done button.
                    storage.addDocument(item);
                    reload();
                }
            }

        } else if (requestCode == getRequestCode(CommodityListActivity.class) &&
                resultCode == Activity.RESULT_OK) {

            List<String> selectedCodes = CommodityListActivity.getCommodityCodes(data);
            PaymentDocument item = getSelectedItem();
            // Only a selection of exactly one code is applied; an empty or multiple selection
            // leaves the document unchanged.
            if (item != null && selectedCodes != null && selectedCodes.size() == 1) {
                // save code for selected commodity
                Commodity commodity = CommodityManager.findByCode(selectedCodes.get(0), false);
                if (commodity != null) {
                    // Unlike the create branch, this branch also adds the alco code to the
                    // selected commodity's linked names.
                    saveCommodityCode(item, commodity);
                    item.setCommodity(commodity);
                    storage.addDocument(item);
                    reload();
                }
            }
        }
    }

    /**
     * Returns null when the stored index no longer fits the list; for example, index 3 with three
     * documents (valid indexes 0 to 2) gives null.
     */
    private PaymentDocument getSelectedItem() {
        return selectedIndex < 0
                || egaisItems.size() <= selectedIndex ? null : egaisItems.get(selectedIndex);
    }

    /**
     * Appends the document's alco code to the commodity's linked names unless the code is already
     * there, and keeps the existing property values. Example: linked names A, B with code C are
     * saved as A, B, C; linked names A, C with code C return early at the second name, and nothing
     * is updated.
     */
    private void saveCommodityCode(PaymentDocument item, Commodity commodity) {
        String[] propertyValues = CommodityManager.getPropertyValues(commodity.getId());
        String[] linkedNames = CommodityManager.getLinkedNames(commodity.getId());
        // One extra slot holds the new code at the end.
        String[] names = new String[linkedNames.length + 1];

        String codeValue = item.getQuantity();

        for (int i = 0; i < linkedNames.length; i++) {
            if (linkedNames[i].equals(codeValue))
                return;
            names[i] = linkedNames[i];
        }
        names[names.length - 1] = codeValue;

        CommodityManager.updateProperties(commodity, propertyValues, names);
    }

    private void updateDoneButton() {
        buttonDone.setEnabled(unlinkedCount == 0);
    }

    /**
     * The callbacks are built once and reused, so the cursor field persists across reloads.
     */
    @Override
    public ActivityCallbacks createContent() {

        if (dataManager == null) {
            dataManager = new ActivityCallbacks() {

                private volatile Cursor2<PaymentDocument> cursor;

                @Override
                public Set<Cursor2<?>> getSubscriptions() {

                    // Storage is read only while the list is empty, so later reloads keep the same
                    // document objects and the commodities already set on them.
                    if (egaisItems.isEmpty())
                        loadDocuments();
                    linkCommodities();

                    cursor = new SimpleListCursor<>(egaisItems);
                    // No cursor subscriptions are returned; the list cursor is kept in the field
                    // for refresh.
                    return new HashSet<Cursor2<?>>();
                }

                private void loadDocuments() {
                    egaisItems.addAll(storage.getDocuments().values());
                }

                private void linkCommodities() {

                    // The count restarts on every pass, and documents that already have an articul
                    // are neither looked up nor counted.
                    unlinkedCount = 0;
                    for (PaymentDocument item : egaisItems) {
                        if (item.getArticul() == null) {
                            // The document's getQuantity value serves as the alco code, and a
                            // match is written to storage immediately.
                            Commodity commodity = egaisService.findCommodityByAlcCode(item.getQuantity());
                            if (commodity != null) {
                                item.setCommodity(commodity);
                                storage.addDocument(item);
                            } else {
                                unlinkedCount++;
                            }
                        }
                    }
                }

                @Override
                public void refresh() {
                    // Hands the adapter the cursor from the latest getSubscriptions call; before
                    // any such call the cursor is null.
                    adapter.setSource(cursor);
                    updateDoneButton();
                }
            };
        }

        return dataManager;
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }


    /**
     * Shows each document's getPrice value as its name and its getBalanceQuantity as the EGAIS
     * volume, followed by either the linked commodity's tare volume and label or a not-linked text
     * on a different background.
     */
    private class CommodityAdapter extends DataSourceAdapter<PaymentDocument> {

        private LayoutInflater inflater;

        public CommodityAdapter(Context context, Cursor2<PaymentDocument> cursor) {
            super(cursor);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // The four text views are looked up only when a row is new; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_egais_link_commodity,
                        parent, false);

                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.egais_name);
                holder.volumeView = (TextView) convertView.findViewById(R.id.egais_tare_volume);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.commodity_description);
                holder.tareView = (TextView) convertView.findViewById(R.id.tare_volume);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PaymentDocument item = (PaymentDocument) getItem(position);

            holder.nameView.setText(AbbreviationUtils.orDash(item.getPrice()));
            holder.volumeView.setText(getString(R.string.egais_link_commodity_f_egais_tare_volume_template,
                    AbbreviationUtils.orDash(item.getBalanceQuantity())));

            Commodity commodity = null;

            // The commodity is looked up by articul once and cached on the document, so later
            // redraws skip the lookup.
            if (item.getArticul() != null) {

                if (item.getCommodity() == null)
                    item.setCommodity(CommodityManager.findByCode(item.getArticul(), false));

                commodity = item.getCommodity();
            }

            // An articul whose commodity cannot be found is shown as not linked, the same as a
            // missing articul.
            if (item.getArticul() == null || commodity == null) {
                holder.tareView.setText("");
                holder.descriptionView
                        .setText(R.string.egais_link_commodity_f_not_linked);
                convertView.setBackgroundResource(R.color.commodity_layout_background_color);

            } else {

                // A commodity without a tare volume shows a dash.
                String maxPrice = commodity.getTareVolume() == null ?
                        "-" : MoneyFormatter.formatPlainQuantityAlt(commodity.getTareVolume());

                holder.tareView.setText(getString(
                        R.string.egais_link_commodity_f_commodity_tare_volume_template,
                        maxPrice));

                holder.descriptionView.setText(MoneyFormatter
                        .formatCashierLabel(item.getDescription(), item.getArticul(),
                                getContext()));

                convertView.setBackgroundResource(R.color.egais_link_commodity_linked_background);
            }

            convertView.setTag(holder);

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView volumeView;
            TextView descriptionView;
            TextView tareView;
        }
    }
}
