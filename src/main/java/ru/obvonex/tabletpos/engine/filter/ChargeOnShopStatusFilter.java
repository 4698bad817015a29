/*
 * Keeps a date interval plus a chosen set of charge-on-shop act statuses and moves both to and
 * from AppSettings. The interval part is handled by IntervalFilter under the given prefix, and
 * this class adds one key, the prefix followed by KEY, which holds the status list as an
 * AbbreviationUtils string. load and save each call the superclass first, so the period and the
 * statuses are read or written together.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.egais2.ActDocument.DocState;
import ru.evotor.utils.AbbreviationUtils;

import kotlin.collections.ArraysKt;

public final class ChargeOnShopStatusFilter extends IntervalFilter {
    public static final Companion Companion = new Companion();
    private static String KEY = "_filter_act_charge_on_shop_status";
    /**
     * Starts empty; load replaces it either with the parsed stored list or with every DocState.
     */
    private List<? extends DocState> statuses;

    public ChargeOnShopStatusFilter(String paramNamePrefix) {
        super(paramNamePrefix);
        this.statuses = (List) new ArrayList();
    }

    public static final String getKEY() {
        return KEY;
    }

    public final List<DocState> getStatuses() {
        // Hands back the same list object the filter holds, so changes made through it change the
        // filter's selection.
        return (List<DocState>) this.statuses;
    }

    public final void setStatuses(List<? extends DocState> list) {
        this.statuses = list;
    }

    @Override
    public void load(AppSettings params) {
        super.load(params);
        // Any stored string, whatever it parses to, replaces the all-statuses default below.
        String stringParam = params.getNamedParam(this.prefix + Companion.keyOf(Companion));
        if (stringParam != null) {
            List parseEnumList = AbbreviationUtils.parseEnumList(DocState.class, stringParam);
            this.statuses = parseEnumList;
            return;
        }
        // nothing stored: all statuses are selected
        this.statuses = ArraysKt.toList(DocState.values());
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
            return ChargeOnShopStatusFilter.KEY;
        }

        public static final String keyOf(Companion $receiver) {
            return $receiver.getKey();
        }
    }
}
