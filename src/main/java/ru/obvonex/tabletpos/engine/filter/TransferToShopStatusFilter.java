/*
 * Combines the inherited date interval with a selection of transfer-to-shop request states and
 * stores both in AppSettings. The states go under the prefix followed by KEY as an
 * AbbreviationUtils string, beside the interval keys IntervalFilter writes with the same prefix.
 * load and save call the superclass first and then handle the status list, keeping period and
 * states in step.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.egais2.TransferRequestDocument.RequestState;
import ru.evotor.utils.AbbreviationUtils;

import kotlin.collections.ArraysKt;

public final class TransferToShopStatusFilter extends IntervalFilter {
    public static final Companion Companion = new Companion();
    private static String KEY = "_filter_transfer_to_shop_status";
    /**
     * Empty after construction; load fills it with the parsed stored list or with every
     * RequestState.
     */
    private List<? extends RequestState> statuses;

    public TransferToShopStatusFilter(String paramNamePrefix) {
        super(paramNamePrefix);
        this.statuses = (List) new ArrayList();
    }

    public static final String getKEY() {
        return KEY;
    }

    public final List<RequestState> getStatuses() {
        // Returns the held list itself, so edits made through it change the filter.
        return (List<RequestState>) this.statuses;
    }

    public final void setStatuses(List<? extends RequestState> list) {
        this.statuses = list;
    }

    @Override
    public void load(AppSettings params) {
        super.load(params);
        // Any stored string, whatever it parses to, wins over the all-states default below.
        String stringParam = params.getNamedParam(this.prefix + Companion.keyOf(Companion));
        if (stringParam != null) {
            List parseEnumList = AbbreviationUtils.parseEnumList(RequestState.class, stringParam);
            this.statuses = parseEnumList;
            return;
        }
        // nothing stored: all statuses are selected
        this.statuses = ArraysKt.toList(RequestState.values());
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
            return TransferToShopStatusFilter.KEY;
        }

        public static final String keyOf(Companion $receiver) {
            return $receiver.getKey();
        }
    }
}
