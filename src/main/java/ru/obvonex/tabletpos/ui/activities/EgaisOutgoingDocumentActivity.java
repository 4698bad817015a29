/*
 * Builds and sends an outgoing EGAIS waybill for a stock movement or a return. The user picks
 * product records, enters a quantity and price for each, and fills the header in an embedded
 * fragment. A send then runs on a background thread and turns the list into a transport waybill
 * whose API version depends on the involved clients. When commodity linking is enabled, the
 * positions are first handed to a linking screen through shared session documents, keyed by list
 * index. After a successful send, the stock remains are reserved against the returned request
 * code.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.crashlytics.android.Crashlytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.data.EngineHandle;
import ru.obvonex.tabletpos.engine.data.filter.ValuePairArgs;
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable;
import ru.obvonex.tabletpos.engine.egais.EgaisException;
import ru.obvonex.tabletpos.engine.egais.ThrowingConsumer;
import ru.obvonex.tabletpos.engine.egais.dto.TransportDto;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.NameDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument;
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.PackingType;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.ProductRecord;
import ru.obvonex.tabletpos.engine.egais2.WayBillDirection;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisOutgoingDocumentInfoFragment;
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.TwoValueDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.NumberUtils;

/**
 * Holds the working item list shared with the adapter; every change to it must be followed by
 * refreshViews so the list, buttons and hint stay in step.
 */
public class EgaisOutgoingDocumentActivity extends AbstractActivity {
    /**
     * Chosen from the intent extra and forwarded to the header fragment; MOVEMENT maps to an
     * invoice-from-me waybill and RETURN to a return-from-me waybill.
     */
    public enum DocumentType {
        MOVEMENT,
        RETURN
    }

    private EgaisOutgoingDocumentInfoFragment documentInfoFragment;
    private DocumentType documentType;

    /**
     * Same list instance the adapter renders, so adding, merging or removing here changes what the
     * list shows once notifyDataSetChanged runs.
     */
    private List<DocumentItem> items;
    private ViewGroup buttonLayout;
    private ItemsAdapter adapter;

    private ImageView hintImage;
    private TextView hintText;

    /**
     * Grants editing only when the current user holds the right that matches the document type;
     * before onCreateContent sets documentType this returns false.
     */
    @Override
    protected boolean isEditMode() {
        boolean hasRight = false;

        if (documentType != null) {
            switch (documentType) {
                case MOVEMENT:
                    hasRight = performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_MOVEMENT);
                    break;

                case RETURN:
                    hasRight = performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_RETURN);
                    break;
            }
        }

        return hasRight;
    }

    /**
     * Wires the screen: it reads the type, builds the list, attaches or reuses the header
     * fragment, sets the title and hooks up the add and send buttons.
     */
    @Override
    public void onCreateContent(Bundle state) {
        setContentView(R.layout.activity_egais_outgoing_document_edit);

        // valueOf throws if the extra is absent (NullPointerException) or names no enum constant
        // (IllegalArgumentException), so callers must pass a DocumentType name.
        documentType = DocumentType.valueOf(getIntent().getStringExtra(
                "EXTRA_DOC_TYPE_NUMBER"));
        buttonLayout = (ViewGroup) findViewById(R.id.button_layout);
        items = new ArrayList<>();
        adapter = new ItemsAdapter(this, items);
        setupList();

        // Looking the fragment up by tag first lets a recreated activity reuse the fragment
        // restored by the fragment manager, so the header is not added twice.
        documentInfoFragment =
                (EgaisOutgoingDocumentInfoFragment) getSupportFragmentManager()
                        .findFragmentByTag(
                                "TAG_EGAIS_OUTGOING_DOCUMENT_ORGINFO_FRAGMENT");

        if (documentInfoFragment == null) {
            documentInfoFragment = EgaisOutgoingDocumentInfoFragment.newInstance();

            Bundle args = new Bundle();
            args.putString("EXTRA_DOC_TYPE_NUMBER", documentType.name());
            documentInfoFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_org_info, documentInfoFragment,
                            "TAG_EGAIS_OUTGOING_DOCUMENT_ORGINFO_FRAGMENT")
                    .commit();
        }

        switch (documentType) {
            case MOVEMENT:
                setTitle(R.string.egais_outgoing_documents_a_movement_caption);
                break;

            case RETURN:
                setTitle(R.string.egais_outgoing_documents_a_return_caption);
                break;

            default:
                setTitle(R.string.egais_outgoing_documents_a_def_caption);
                break;
        }

        hintImage = (ImageView) findViewById(R.id.hint_image);
        hintText = (TextView) findViewById(R.id.hint_text);

        findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommodityPicker();
            }
        });
        // The first send always asks for the commodity-link check; the repeat send after linking
        // passes false.
        findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDocument(documentInfoFragment.createDocumentParams(),
                        documentType, true);
            }
        });
    }

    /**
     * Chooses one of three outcomes: a warning if the header is incomplete, a redirect to linking
     * when linking is enabled and still requested, or the real send.
     */
    private void sendDocument(final DocumentHeader document, final DocumentType type,
                              boolean checkPositionsWithoutCatalogGoodLink) {
        if (!isDocumentFilled(document)) {
            AlertDialogFragment.newInstance()
                    .setMessageResource(R.string.egais_outgoing_documents_a_not_filled_document_info_text)
                    .showIn(getSupportFragmentManager());
        } else if (appSettings.isLinkEgaisCommodity() &&
                checkPositionsWithoutCatalogGoodLink) {
            showLinkCommodityPrompt();
        } else {
            // first is the document with its owner ID to transmit; second is the follow-up action
            // that gets the request code once sending succeeds.
            Pair<OwnedDocument, ThrowingConsumer<Long>> docPair;

            switch (type) {
                case MOVEMENT:
                    docPair = createDocumentPair(WayBillDirection.INVOICE_FROM_ME, document);
                    break;

                case RETURN:
                    docPair = createDocumentPair(WayBillDirection.RETURN_FROM_ME, document);
                    break;

                default:
                    return;
            }

            final Pair<OwnedDocument, ThrowingConsumer<Long>> pair = docPair;

            // The EGAIS call blocks, so it runs on a new thread, and results are observed on the
            // main thread so the dialogs and finish can touch the UI.
            Observable.create(new Observable.OnSubscribe<Long>() {
                @Override
                public void call(Subscriber<? super Long> subscriber) {
                    try {
                        long requestCode = egaisService.sendDocument(pair.first.getOwner(),
                                pair.first.getDocument());
                        subscriber.onNext(requestCode);
                        subscriber.onCompleted();
                    } catch (EgaisException ex) {
                        subscriber.onError(ex);
                    }
                }
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        // The progress dialog appears as soon as the subscription starts, and
                        // doOnTerminate removes it on completion or on error.
                        @Override
                        public void call() {
                            ProgressDialogFragment.newInstance()
                                    .setMessageResource(R.string.egais_outgoing_documents_a_send_document_wait_dialog_text)
                                    .showIn(getSupportFragmentManager());
                        }
                    })
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            ProgressDialogFragment.dismissExisting(getSupportFragmentManager());
                        }
                    })
                    .flatMap(new Func1<Long, Observable<Long>>() {
                        @Override
                        public Observable<Long> call(Long requestCode) {
                            if (appSettings.isLinkEgaisCommodity()) {
                                try {
                                    pair.second.process(requestCode);
                                } catch (EgaisException ex) {
                                    return Observable.error(ex);
                                }
                            }

                            return Observable.just(requestCode);
                        }
                    })
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {
                        }

                        // Covers send failures and reservation failures alike: it logs locally and
                        // to Crashlytics, then shows the exception message in a dialog.
                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            Crashlytics.logException(error);
                            AlertDialogObservable.showMessage(
                                    error.getMessage(),
                                    getSupportFragmentManager())
                                    .subscribe();
                        }

                        // The activity closes only after the user dismisses the success dialog.
                        @Override
                        public void onNext(Long requestCode) {
                            AlertDialogFragment.newInstance()
                                    .setMessageResource(R.string.egais_outgoing_documents_a_send_document_success_text)
                                    .setCallback(new AlertDialogFragment.DismissCallback() {
                                        @Override
                                        public void onDismissed() {
                                            finish();
                                        }
                                    })
                                    .showIn(getSupportFragmentManager());
                        }
                    });
        }
    }

    /**
     * Builds the waybill from the current items. It starts with the API version of the consignee
     * and forces V1 if any producer, importer or the own organization does not qualify. Example:
     * with two items whose second importer fails hasType, the version becomes V1 whatever the
     * consignee supports.
     */
    private Pair<OwnedDocument, ThrowingConsumer<Long>> createDocumentPair(
            WayBillDirection waybillDirection, final DocumentHeader document) {
        ApiVersion version = Client.companion.waybillVersionOf(document.getClient());
        final List<SalePosition> salePositions = new ArrayList<>();
        // Every sale position gets the unit stored under id 1.
        Unit defaultUnit = ItemLookup.findById(1L);
        OrgInfoDto consignee = null;

        if (document.getClient() != null) {
            consignee = new OrgInfoDto(document.getClient());
        }

        // Each position's identifier is its list index as text ("0", "1", …), so the positions
        // keep the order of the visible list.
        List<TransportWaybillDocument.TransportWaybillPosition> positions = new ArrayList<>(items.size());

        for (int i = 0; i < items.size(); i++) {
            DocumentItem docItem = items.get(i);

            ProductInfo info = docItem.getProductRecord().getProductInfo();
            Client producer = egaisStorage.findOrgInfoById(info.getProducerId());
            Client importer = egaisStorage.findOrgInfoById(info.getImporterId());

            TransportWaybillDocument.TransportWaybillPosition pos = new TransportWaybillDocument.TransportWaybillPosition(
                    new ProductDto(docItem.getProductRecord().getIdentity(), info, producer,
                            importer),
                    null,
                    docItem.getQuantity(),
                    docItem.getPrice(),
                    null,
                    String.valueOf(i),
                    new NameDto(docItem.getProductRecord().getInformAId()),
                    new ItemDto(docItem.getProductRecord().getInformBId(), null, null),
                    null);
            positions.add(pos);

            salePositions.add(docItem.toSalePosition(defaultUnit));

            // Any client that fails the check forces version V1
            if (!Client.companion.hasType(producer)) {
                version = ApiVersion.V1;
            }
            if (!Client.companion.hasType(importer)) {
                version = ApiVersion.V1;
            }
        }

        // The shipper is the own organization found by the configured FSRAR ID; if none is stored,
        // the shipper stays null and its version check runs on null.
        Client ownClient = egaisStorage.findOwnClient(appSettings.getFsrarId());
        OrgInfoDto shipper = null;

        if (ownClient != null) {
            shipper = new OrgInfoDto(ownClient);
        }

        if (Client.companion.waybillVersionOf(ownClient) == ApiVersion.V1) {
            version = ApiVersion.V1;
        }

        // The document date fills both date arguments, the packing type is always PACKED, and the
        // transport block is built from nulls only.
        TransportWaybillDocument.TransportWaybillHeader header = new TransportWaybillDocument.TransportWaybillHeader(
                waybillDirection,
                PackingType.PACKED,
                document.getNumber(),
                document.getDate(),
                document.getDate(),
                new TransportDto(null, null, null, null, null, null, null, null, null, null),
                shipper,
                consignee,
                null,
                null,
                null);
        TransportWaybillDocument twd = new TransportWaybillDocument(
                null, header, positions, version);

        // The consumer captures this call's sale positions and header number, so the reservation
        // matches exactly what was sent, even if the list changes later.
        return new Pair<OwnedDocument, ThrowingConsumer<Long>>(
                new OwnedDocument(appSettings.getFsrarId(), twd),
                new ThrowingConsumer<Long>() {
                    @Override
                    public void process(Long docId) throws EgaisException {
                        // Reserves remains for the sold positions, tied to the EGAIS request code
                        // and labelled with the document number. A false result is turned into an
                        // EgaisException so the Rx chain reports it.
                        if (appSettings.isLinkEgaisCommodity()) {
                            if (!engineState.reserveRemains(
                                    getString(R.string.based_on_egais_document,
                                            document.getNumber()),
                                    salePositions,
                                    null,
                                    docId,
                                    new EngineHandle())) {
                                throw new EgaisException(getString(
                                        R.string.cannot_change_remains_based_on_egais_document));
                            }
                        }
                    }
                }
        );
    }

    /**
     * A header counts as filled only with a date, a non-empty number and a client; whitespace-only
     * numbers still pass.
     */
    private boolean isDocumentFilled(DocumentHeader document) {
        return (document != null) &&
                (document.getDate() != null) &&
                (document.getNumber() != null && !document.getNumber().isEmpty()) &&
                (document.getClient() != null);
    }

    /**
     * Offers the product records returned for a null filter; a chosen index opens the quantity and
     * price dialog for that record.
     */
    private void showCommodityPicker() {
        List<ProductRecord> productRecordList = egaisStorage.findProductRecords((
                ValuePairArgs) null);

        final ProductRecord[] productRecords = productRecordList.toArray(
                new ProductRecord[productRecordList.size()]);
        String[] recordNames = new String[productRecords.length];

        // The informB IDs are passed as the secondary strings for each record, while the visible
        // label comes from formatDisplayName.
        for (int i = 0; i < productRecords.length; i++) {
            recordNames[i] = productRecords[i].getInformBId();
        }

        ItemPickerDialog<ProductRecord> dialog =
                new ItemPickerDialog<>(
                        this,
                        getString(R.string.egais_outgoing_documents_f_select_commodity_text),
                        productRecords,
                        new ListSelectDialog.ResultListener() {
                            @Override
                            public void onSelected(Integer index) {
                                // A null index is ignored, so no item is added.
                                if (index != null) {
                                    switch (documentType) {
                                        case MOVEMENT:
                                        case RETURN:
                                            showQuantityDialog(productRecords[index]);
                                            break;
                                    }
                                }
                            }
                        },
                        recordNames,
                        new ItemPickerDialog.ItemLabelProvider<ProductRecord>() {
                            @Override
                            public String provideLabel(ProductRecord q) {
                                return ProductInfo.Companion.formatDisplayName(q.getProductInfo());
                            }
                        });
        dialog.showList(null, false);
    }

    /**
     * Asks for a quantity (integer, limited to 0..available stock of the record) and a price
     * (decimal), then adds the result to the list or merges it into an existing item.
     */
    private void showQuantityDialog(final ProductRecord record) {
        final TwoValueDialog dialog = new TwoValueDialog(
                this,
                getString(R.string.egais_outgoing_documents_a_set_quantity_price_text),
                getString(R.string.egais_outgoing_documents_a_def_quantity_text),
                getString(R.string.egais_outgoing_documents_a_def_price_text),
                null);

        dialog.setCallback(new TwoValueDialog.PairValidator() {
            @Override
            public boolean validate(String v1, String v2) {
                boolean validationResult = true;

                if ((v1 != null) && !v1.isEmpty() &&
                        (v2 != null) && !v2.isEmpty()) {
                    BigDecimal quantity = new BigDecimal(v1);

                    // compareTo returns 1 only when the entered quantity is greater than the
                    // record's quantity, so a quantity equal to the stock is allowed.
                    if (quantity.compareTo(record.getQuantity()) == 1) {
                        dialog.setError(TwoValueDialog.Field.FIRST,
                                getString(R.string.egais_outgoing_documents_a_more_then_max_quantity_text));
                        return false;
                    }

                    addOrMergeItem(new DocumentItem(record, new BigDecimal(v2), quantity));
                }

                refreshViews();
                return validationResult;
            }
        });

        dialog.setLabel(TwoValueDialog.Field.FIRST,
                getString(R.string.egais_outgoing_documents_a_quantity_text));
        dialog.setLabel(TwoValueDialog.Field.SECOND,
                getString(R.string.egais_outgoing_documents_a_price_text));

        dialog.setInputType(TwoValueDialog.Field.FIRST, InputType.INTEGER);
        dialog.setRange(TwoValueDialog.Field.FIRST, BigDecimal.ZERO, record.getQuantity());

        dialog.setInputType(TwoValueDialog.Field.SECOND, InputType.DOUBLE);

        dialog.show();
    }

    /**
     * On the first init pass, leftover session documents from an earlier linking round are
     * cleared, so they cannot be mapped onto this list by index.
     */
    @Override
    public void onPostInit() {
        if (!initialized) {
            sessionManager.clearDocuments();
        }
    }

    /**
     * Sets up the item list with a non-selectable footer and a swipe menu that has a single delete
     * action.
     */
    private void setupList() {
        SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.list);
        View footer = getLayoutInflater().inflate(R.layout.item_footer, listView, false);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footer, null, false);
        listView.setAdapter(adapter);

        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                Resources res = getResources();
                SwipeMenuItem deleteItem = new SwipeMenuItem(EgaisOutgoingDocumentActivity.this);
                deleteItem.setBackground(R.color.item_delete_button_color);
                deleteItem.setWidth((int) res.getDimension(
                        R.dimen.list_item_delete_button_width));
                deleteItem.setTitle(res.getString(R.string.item_button_delete));
                deleteItem.setTitleSize((int) res.getDimension(
                        R.dimen.textsize_item_button_delete));
                deleteItem.setTitleColor(res.getColor(R.color.item_delete_button_text_color));

                menu.addMenuItem(deleteItem);
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // Index 0 is the only swipe action (delete). Removing by position shifts the later
                // items, and with them the index-based keys used in linking.
                if (index == 0) {
                    items.remove(position);
                    refreshViews();
                }

                return false;
            }
        });
    }

    /**
     * Merges by informB ID. A repeat of the same product adds the quantities and takes the newest
     * price; for example, 3 at 100 followed by 2 at 120 becomes 5 at 120. Only a new item looks up
     * its catalog commodity.
     */
    private void addOrMergeItem(DocumentItem docItem) {
        DocumentItem previousItem = findItem(items, docItem);

        if (previousItem != null) {
            previousItem.setQuantity(previousItem.getQuantity().add(docItem.getQuantity()));
            previousItem.setPrice(docItem.getPrice());
        } else {
            loadCommodity(docItem);
            items.add(docItem);
        }
    }

    /**
     * Finds the catalog commodity by the product's alcohol code; if none is found, the item's
     * name, barcode and type stay null until linking fills them.
     */
    private void loadCommodity(DocumentItem item) {
        Commodity commodity = egaisStorage.findCommodityByAlcCode(
                item.getProductRecord().getProductInfo().getAlcCode());

        if (commodity != null) {
            item.fillFrom(commodity);
        }
    }

    /**
     * Returns the first list entry whose product record has the same informB ID, or null when
     * there is none or the new item has no record.
     */
    private DocumentItem findItem(List<DocumentItem> itemList, DocumentItem docItem) {
        DocumentItem item = null;

        if (docItem.getProductRecord() != null) {
            item = null;

            for (DocumentItem listItem : itemList) {
                if (listItem.getProductRecord() != null &&
                        listItem.getProductRecord().getInformBId().equals(
                                docItem.getProductRecord().getInformBId())) {
                    item = listItem;
                    break;
                }
            }
        }

        return item;
    }

    /**
     * One list row. It keeps the chosen product record, the entered price and quantity, and the
     * catalog data needed to build a sale position for the remains reservation.
     */
    private static class DocumentItem {
        private ProductRecord productRecord;
        private BigDecimal price;
        private BigDecimal quantity;

        private String name;
        private String barcode;
        private CommodityType commodityType;

        public ProductRecord getProductRecord() {
            return productRecord;
        }

        public void setPrice(BigDecimal price) {
            this.price = price;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public String getName() {
            return name;
        }

        public String getBarcode() {
            return barcode;
        }

        public CommodityType getCommodityType() {
            return commodityType;
        }

        DocumentItem(ProductRecord productRecord, BigDecimal price, BigDecimal quantity) {
            this.productRecord = productRecord;
            this.price = price;
            this.quantity = quantity;
        }

        /**
         * Fills the catalog data from the commodity's getCode, getName and getType results into
         * name, barcode and type, in that order.
         */
        void fillFrom(Commodity commodity) {
            name = commodity.getCode();
            barcode = commodity.getName();
            commodityType = commodity.getType();
        }

        /**
         * Used after the linking screen to overwrite the catalog data with what the user linked.
         */
        void setCommodityInfo(String name, String barcode, CommodityType commodityType) {
            this.name = name;
            this.barcode = barcode;
            this.commodityType = commodityType;
        }

        /**
         * Builds the sale position for the remains reservation. The id is -1, the price fills both
         * price slots, and the product's volume, version code (0 when unparsable) and capacity are
         * parsed from the EGAIS strings.
         */
        SalePosition toSalePosition(Unit unit) {
            return new SalePosition(
                    -1,
                    commodityType,
                    name,
                    barcode,
                    unit,
                    price,
                    price,
                    quantity,
                    null,
                    null,
                    BigDecimal.ZERO,
                    NumberUtils.parseDecimal(productRecord.getProductInfo().getAlcVolume()),
                    Long.valueOf(NumberUtils.parseLong(
                            productRecord.getProductInfo().getProductVersionCode(), 0L)),
                    NumberUtils.parseDecimal(productRecord.getProductInfo().getCapacity()));
        }
    }

    /**
     * Renders the activity's item list, showing the display name, the formatted quantity and the
     * grouped-cents price of each row.
     */
    private class ItemsAdapter extends BaseAdapter {
        List<DocumentItem> items;
        Context ctx;

        ItemsAdapter(Context ctx, List<DocumentItem> items) {
            this.items = items;
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the product record's id, which is unique per row because products are
            // merged by informB ID.
            return items.get(position).getProductRecord().getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the list supplies one and inflates the row layout only when
            // it is null.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(ctx);
                convertView = inflater.inflate(
                        R.layout.item_egais_outgoing_document_receipt_list, parent, false);
            }

            DocumentItem item = (DocumentItem) getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            TextView quantityView = (TextView) convertView.findViewById(R.id.quantity);
            TextView priceView = (TextView) convertView.findViewById(R.id.price);

            String name = item.getProductRecord() != null ?
                    ProductInfo.Companion.formatDisplayName(item.getProductRecord().getProductInfo()) : "-";

            nameView.setText(name);
            quantityView.setText(MoneyFormatter.formatAmount(item.getQuantity()));
            priceView.setText(MoneyFormatter.formatGroupedCents(item.getPrice()));
            return convertView;
        }
    }

    /**
     * Header data produced by the info fragment. The date goes through DateUtils.copyDate both
     * when stored and when read.
     */
    public static class DocumentHeader {
        private Date date;
        private String number;
        private Client client;

        public DocumentHeader(Date date, String number, Client client) {
            this.date = DateUtils.copyDate(date);
            this.number = number;
            this.client = client;
        }

        public Date getDate() {
            return DateUtils.copyDate(date);
        }

        public String getNumber() {
            return number;
        }

        Client getClient() {
            return client;
        }
    }

    /**
     * After the user dismisses the prompt, it stores one session document per item under its list
     * index and opens the linking screen.
     */
    private void showLinkCommodityPrompt() {
        AlertDialogFragment.newInstance()
                .setMessageResource(R.string.need_link_commodities_to_egais_product)
                .setCallback(new AlertDialogFragment.DismissCallback() {
                    @Override
                    public void onDismissed() {
                        List<SessionState.PaymentDocument> storedItems = new ArrayList<>();
                        // Clearing first makes sure the linking screen only sees this list's
                        // items, and not entries left from an earlier round.
                        sessionManager.clearDocuments();

                        for (int i = 0; i < items.size(); i++) {
                            DocumentItem item = items.get(i);
                            storedItems.add(toStoredItem(keyFor(i), item));
                        }

                        sessionManager.setDocuments(storedItems);
                        launchActivity(EgaisLinkCommodityActivity.class);

                        AlertDialogFragment.dismissExisting(getSupportFragmentManager());
                    }
                })
                .showIn(getSupportFragmentManager());
    }

    /**
     * When the linking screen returns, it writes back the linked data by index key; the document
     * is resent without another link check only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodeFor(EgaisLinkCommodityActivity.class)) {
            Map<String, SessionState.PaymentDocument> updatedItems = sessionManager.getDocuments();

            // Index keys only match while the list is unchanged between launch and return; an item
            // with no entry under its key keeps its current data.
            for (int i = 0; i < items.size(); i++) {
                DocumentItem docItem = items.get(i);
                SessionState.PaymentDocument doc = updatedItems.get(keyFor(i));

                if (doc != null) {
                    // Takes the stored articul, description and unit and puts them into the item's
                    // name, barcode and type slots.
                    docItem.setCommodityInfo(doc.getArticul(), doc.getDescription(), doc.getUnit());
                }
            }

            if (resultCode == RESULT_OK) {
                sendDocument(documentInfoFragment.createDocumentParams(),
                        documentType, false);
            }
        }
    }

    /**
     * The key is the plain position string, the same scheme used when storing and when reading
     * back.
     */
    private String keyFor(int position) {
        return Integer.toString(position);
    }

    /**
     * Packs an item into a session document: the current catalog data plus the product's version
     * code, full name, alcohol code, capacity and volume, for the linking screen.
     */
    private SessionState.PaymentDocument toStoredItem(String key, DocumentItem item) {
        ProductInfo info = item.getProductRecord().getProductInfo();

        return new SessionState.PaymentDocument(
                key,
                item.getName(),
                item.getBarcode(),
                item.getCommodityType(),
                info.getProductVersionCode(),
                info.getFullName(),
                info.getAlcCode(),
                info.getCapacity(),
                info.getAlcVolume());
    }

    /**
     * With items, the action buttons show and the empty-state hint hides; with an empty list it is
     * the other way round.
     */
    private void refreshViews() {
        adapter.notifyDataSetChanged();
        buttonLayout.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
        hintImage.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        hintText.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
    }
}
