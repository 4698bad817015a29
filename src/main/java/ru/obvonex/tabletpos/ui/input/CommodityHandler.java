/*
 * Turns a scanned or typed code into a commodity added to the receipt, a choice dialog, or a
 * prompt to create a commodity. setText first dismisses open dialogs, then tries barcode label
 * templates under a shared lock, and falls back to a plain lookup by barcode value. Subclasses
 * decide which commodities are allowed, how they are added and how activities are launched. The
 * editor's result comes back through handleActivityResult with request code 1001, and many
 * outcomes end by clearing the inherited text so the next scan starts empty.
 */
package ru.obvonex.tabletpos.ui.input;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.BarcodeTemplateManager;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.barcode.BarcodeChecksumException;
import ru.obvonex.tabletpos.engine.barcode.BarcodeFieldException;
import ru.obvonex.tabletpos.engine.barcode.BarcodeTypeException;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.label.LabelTemplate;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.engine.model.label.Transaction;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.activities.EditCommodityActivity;
import ru.obvonex.tabletpos.ui.dialog.BarcodeModeDialog;
import ru.obvonex.tabletpos.ui.dialog.CommoditySelectDialog;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.NumberUtils;

public abstract class CommodityHandler extends BarcodeInputBase {

    /**
     * canAdd allows offering the creation of a new commodity; forceShowList skips template
     * matching entirely.
     */
    private boolean canAdd;
    private boolean forceShowList;

    /**
     * Kept so a new scan can dismiss a dialog that is still open from the previous one.
     */
    private BarcodeModeDialog addDialog;
    private CommoditySelectDialog selectionDialog;

    private OnCommodityFoundListener listener;

    public CommodityHandler(EngineFacade engine, ActivityHost host) {
        // Defaults: creation allowed, template matching used.
        this(engine, host, true, false);
    }

    public CommodityHandler(EngineFacade engine, ActivityHost host, boolean canAdd, boolean forceShowList) {
        super(engine, host);

        this.canAdd = canAdd;
        this.forceShowList = forceShowList;
    }

    @Override
    public void setText(String text) {
        super.setText(text);

        hideDialogs();

        // If a template match handles the code, processing stops here. Otherwise, or when
        // forceShowList is set, the code is looked up directly by barcode value.
        if (forceShowList || !findByBarcodeTemplates()) {
            searchByBarcode();
        }
    }

    private boolean findByBarcodeTemplates() {
        Cursor2<LabelTemplate> cursor = null;
        // The whole template scan runs under Locks.primaryLock. The lock is released only after
        // both cursors are closed, because the inner finally blocks run first, even on an early
        // return.
        Locks.primaryLock.lock();
        try {
            BarcodeTemplateManager manager = BarcodeTemplateManager.getInstance();
            try {
                cursor = manager.queryTemplates(text);
                while (cursor.hasNext()) {
                    LabelTemplate template = cursor.next();
                    Cursor2<Transaction> loaded = null;
                    try {
                        loaded = manager.loadTemplateIterator(template.getId());
                        ProductInfo info = manager.parseScannedCode(text, loaded);
                        if (handleCommodityMatch(info)) {
                            return true;
                        }
                    } catch (BarcodeChecksumException e) {
                        // the code does not fit this template, try the next one
                    } finally {
                        // The per-template transaction cursor is closed whether parsing succeeds,
                        // fails or returns early.
                        if (loaded != null) {
                            loaded.close();
                        }
                    }
                }
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    private boolean handleCommodityMatch(final ProductInfo productInfo) {
        // Returns true when the code has been handled, including when a selection dialog is shown,
        // because the choice then completes asynchronously. False lets setText fall back to the
        // plain barcode search.
        boolean result = false;
        if (productInfo.getCode() != null) {
            // With a code from the template, commodities are matched by attribute value and
            // narrowed to allowed ones before counting.
            List<Commodity> list = CommodityManager.findByAttributeValue(productInfo.getCode());
            filterAvailable(list);

            if (list.size() == 1) {
                Commodity commodity = list.get(0);
                // A single match that is a group is not added, and the method reports false.
                if (!commodity.isGroup()) {
                    addToReceipt(productInfo, commodity);
                    result = true;
                }
            } else if (list.size() > 1) {
                // The create option is offered only when identical barcodes are enabled in
                // settings and this handler may add commodities.
                selectionDialog = new CommoditySelectDialog(host.getContext(),
                    new CommoditySelectDialog.CommoditySelectCallback() {
                        @Override
                        public void onResult(Long commodityId) {
                            // A null id means the dialog was dismissed without a choice. -1
                            // selects the create option, which opens the editor prefilled with the
                            // parsed product data.
                            if (commodityId != null) {
                                if (commodityId != -1) {
                                    Commodity commodity = CommodityManager.findById(commodityId, false);

                                    if (commodity != null && !commodity.isGroup()) {
                                        addToReceipt(productInfo, commodity);
                                    }
                                } else {
                                    openEditorForCommodity(productInfo);
                                }
                            }
                        }
                    },
                    list, AppSettings.getInstance().isIdenticalBarcodeEnabled() && canAdd);
                selectionDialog.show();
                result = true;
            }
        } else {
            // Without a code, the parsed name is used as the commodity code, and the match must be
            // an allowed non-group item.
            Commodity commodity = CommodityManager.findByCode(productInfo.getName(), false);
            if (commodity != null && !commodity.isGroup() && isAllowed(commodity)) {
                addToReceipt(productInfo, commodity);
                result = true;
            }
        }

        return result;
    }

    private void addToReceipt(ProductInfo info, Commodity commodity) {
        try {
            // Line totals are computed before the commodity is added. The two barcode exceptions
            // map to the zero-sum and zero-price messages, and clear runs only on success, so a
            // failed scan keeps its input.
            BarcodeTemplateManager.getInstance().computeLineTotals(info, commodity);
            addCommodity(commodity, value, info);
            clear();
        } catch (BarcodeFieldException e) {
            showMessage(R.string.scanner_handler_zero_sum);
        } catch (BarcodeTypeException e) {
            showMessage(R.string.scanner_handler_zero_price);
        }
    }

    private void searchByBarcode() {
        final List<Commodity> list = CommodityManager.findByAttributeValue(text);
        // No match at all leads to the create dialog. If matches exist but are all disallowed, the
        // forbidden message is shown instead, which is why filtering happens after this check.
        if (list == null || list.isEmpty()) {
            showAddCommodityDialog();
        } else {
            filterAvailable(list);
            if (list.isEmpty()) {
                showForbiddenWithBarcode(text);
            } else if (list.size() == 1) {
                Commodity commodity = list.get(0);

                // The listener hears only about commodities found by this direct search, not about
                // template matches, and it fires before the commodity is added.
                notifyListener(commodity);
                addByCode(commodity, text);
                text = "";
            } else if (list.size() > 1) {
                // Unlike the template path, this dialog never offers creation (the last argument
                // is false). The text is cleared after any outcome, including dismissal with a
                // null id.
                selectionDialog = new CommoditySelectDialog(host.getContext(), new CommoditySelectDialog.CommoditySelectCallback() {
                    @Override
                    public void onResult(Long commodityId) {
                        if (commodityId != null) {
                            if (commodityId != -1) {
                                Commodity commodity = CommodityManager.findById(commodityId, false);

                                if (commodity != null) {
                                    notifyListener(commodity);
                                    addByCode(commodity, text);
                                }
                            } else {
                                // The barcode is passed before the text is cleared below, so the
                                // editor receives the scanned value.
                                openEditorWithBarcode(text);
                            }
                        }
                        text = "";
                    }
                }, list, false);

                selectionDialog.show();

            }
        }
    }

    private void filterAvailable(List<Commodity> list) {
        // Removes disallowed entries in place through the iterator, which avoids
        // ConcurrentModificationException; the caller's list itself shrinks.
        Iterator<Commodity> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (!isAllowed(iterator.next())) {
                iterator.remove();
            }
        }
    }

    private void showForbiddenWithBarcode(String text) {
        // Locale.US keeps the format call independent of the device locale; the template receives
        // the reason and then the code.
        showDialog(String.format(
            Locale.US,
            host.getResources().getString(R.string.dlg_commodity_forbidden_with_barcode_template),
            getForbiddenReason(),
            text));
    }

    private void showForbiddenWithoutBarcode() {
        showDialog(String.format(Locale.US,
            host.getResources().getString(R.string.dlg_commodity_forbidden_without_barcode_template),
            getForbiddenReason()));
    }

    /**
     * Subclasses may override this and isAllowed to restrict which commodities the handler
     * accepts. By default everything is allowed, with a generic reason.
     */
    protected String getForbiddenReason() {
        return host.getResources().getString(R.string.dlg_commodity_forbidden_default);
    }

    protected boolean isAllowed(Commodity commodity) {
        return true;
    }

    private void hideDialogs() {
        if (selectionDialog != null) {
            selectionDialog.dismiss();
        }

        if (addDialog != null) {
            addDialog.dismiss();
        }
    }

    private void showAddCommodityDialog() {
        // Creation needs both the canAdd flag and the user's add right. Otherwise a not-found
        // message with the code is shown and the text is cleared.
        if (!canAdd || !SessionManager.getInstance().hasRight(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD)) {
            showDialog(host.getResources().getString(R.string.dlg_commodity_not_found_message, text));
            text = "";
        } else {
            addDialog = new BarcodeModeDialog(host.getContext(), text, new BarcodeModeDialog.BarcodeModeCallback() {
                @Override
                public void onResult(Integer result) {
                    // Only result -1 opens the editor with the barcode; any other result, or a
                    // null one, just clears the text.
                    if (result != null) {
                        switch (result) {
                            case -1:
                                openEditorWithBarcode(text);
                                break;
                            default:
                                break;
                        }
                    }
                    text = "";
                }
            });
            addDialog.show();
        }
    }


    private void openEditorForCommodity(ProductInfo info) {
        final Intent intent = new Intent(host.getContext(), EditCommodityActivity.class);
        // Without parsed data, the editor opens with no barcode prefill.
        if (info != null) {
            EditCommodityActivity.setBarcodeData(intent, info);
        }
        startEditor(intent);
    }

    private void openEditorWithBarcode(String barcode) {
        final Intent intent = new Intent(host.getContext(), EditCommodityActivity.class);
        EditCommodityActivity.setBarcode(intent, barcode);
        startEditor(intent);
    }

    /**
     * Request code 1001 is the one handleActivityResult checks to handle the editor's result.
     */
    private void startEditor(Intent intent) {
        intent.putExtra("inEnableAutoGenerateAbbreviation", true);
        launchForResult(intent, 1001);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class gets the first chance. This handler acts only on unconsumed results for
        // request 1001 that have RESULT_OK and an outCommodityId extra, so a cancelled editor
        // falls through and returns false.
        boolean result = super.handleActivityResult(requestCode, resultCode, data);
        if (!result) {
            switch (requestCode) {
                case 1001:
                    if (resultCode == Activity.RESULT_OK && data.hasExtra("outCommodityId")) {
                        long commodityId = data.getLongExtra("outCommodityId", -1);
                        ProductInfo info = EditCommodityActivity.getBarcodeData(data);
                        // If the result carries barcode data, the commodity goes through
                        // addToReceipt. Without it, the commodity is added by the inherited value
                        // as a plain code.
                        if (info != null) {
                            Commodity commodity = CommodityManager.findById(commodityId, false);
                            // A missing or group commodity still counts as handled, without adding
                            // anything or clearing.
                            if (commodity == null || commodity.isGroup()) {
                                return true;
                            }
                            if (!isAllowed(commodity)) {
                                showForbiddenWithBarcode(value);
                                return true;
                            }
                            addToReceipt(info, commodity);
                        } else {
                            Commodity commodity = CommodityManager.findById(commodityId, false);
                            if (commodity != null) {
                                if (!isAllowed(commodity)) {
                                    showForbiddenWithoutBarcode();
                                    return true;
                                }
                                addByCode(commodity, value);
                            }
                        }
                        // Reached after either route, including a missing commodity in the
                        // plain-code route.
                        clear();
                        return true;
                    }
                    break;
            }
        }
        return result;
    }

    private void showMessage(int message) {
        showDialog(host.getResources().getString(message));
    }

    private void showDialog(String text) {
        new InfoMessageDialog(host.getContext(), text).show();
    }

    public boolean checkPrecision(Commodity commodity, BigDecimal value) {
        // Rejects an amount whose NumberUtils.scale2 result exceeds the unit's code, showing the
        // wrong-precision dialog with the commodity, the unit and the formatted amount. Returns
        // true when the amount is accepted.
        if (NumberUtils.scale2(value) > commodity.getUnit().getCode()) {
            showDialog(host.getResources().getString(
                R.string.scanner_handler_wrong_precision_template,
                commodity.toString(),
                commodity.getUnit().toString(),
                MoneyFormatter.formatAmount(value)));
            return false;
        }
        return true;
    }

    protected boolean addByCode(Commodity commodity, String code) {
        // A null ProductInfo marks an add by plain code, as opposed to one from a parsed template.
        return addCommodity(commodity, code, null);
    }

    /**
     * Subclasses start the activity. The request code must reach handleActivityResult unchanged
     * for the editor result to be processed.
     */
    protected abstract void launchForResult(Intent intent, int requestCode);

    /**
     * Implementations receive the commodity, the code, and either template data or null.
     */
    protected abstract boolean addCommodity(Commodity commodity, String code, ProductInfo productInfo);


    public void setListener(OnCommodityFoundListener listener) {
        this.listener = listener;
    }

    private void notifyListener(Commodity commodity) {
        if (listener != null) {
            listener.onCommodityFound(commodity);
        }
    }

    public interface OnCommodityFoundListener {
        void onCommodityFound(Commodity commodity);
    }
}
