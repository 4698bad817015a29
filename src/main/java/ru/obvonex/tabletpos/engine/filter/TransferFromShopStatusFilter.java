/*
 * Combines the inherited date interval with a selection of transfer-from-shop states and stores
 * both in AppSettings. The states go under the prefix followed by KEY as an AbbreviationUtils
 * string, next to the interval keys that IntervalFilter writes with the same prefix. load and save
 * call the superclass first, then handle the status list, so both parts always move together.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.egais2.TransferDocument.TransferState;
import ru.evotor.utils.AbbreviationUtils;

import kotlin.collections.ArraysKt;

public final class TransferFromShopStatusFilter extends IntervalFilter {
    public static final Companion Companion = new Companion();
    private static String KEY = "_filter_transfer_from_shop_status";
    /**
     * Empty after construction; load fills it with the parsed stored list or with every
     * TransferState.
     */
    private List<? extends TransferState> statuses;

    public TransferFromShopStatusFilter(String paramNamePrefix) {
        super(paramNamePrefix);
        this.statuses = (List) new ArrayList();
    }

    public static final String getKEY() {
        return KEY;
    }

    public final List<TransferState> getStatuses() {
        // Returns the held list itself, not a copy, so edits through it change the filter.
        return (List<TransferState>) this.statuses;
    }

    public final void setStatuses(List<? extends TransferState> list) {
        this.statuses = list;
    }

    @Override
    public void load(AppSettings params) {
        super.load(params);
        // Any stored string, whatever it parses to, wins over the all-states default below.
        String stringParam = params.getNamedParam(this.prefix + Companion.keyOf(Companion));
        if (stringParam != null) {
            List parseEnumList = AbbreviationUtils.parseEnumList(TransferState.class, stringParam);
            this.statuses = parseEnumList;
            return;
        }
        // nothing stored: all statuses are selected
        this.statuses = ArraysKt.toList(TransferState.values());
    }

    @Override
    public void save(AppSettings params) {
        super.save(params);
        params.setNamedParam(this.prefix + Companion.keyOf(Companion), AbbreviationUtils.enumListToString(this.statuses));
    }

    public static final class Companion {
        private Companion() {
        }

        private final String getKey() {
            return TransferFromShopStatusFilter.KEY;
        }

        public static final String keyOf(Companion $receiver) {
            return $receiver.getKey();
        }
    }
}
