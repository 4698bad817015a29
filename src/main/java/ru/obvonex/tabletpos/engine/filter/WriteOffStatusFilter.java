/*
 * Combines the inherited date interval with a selection of write-off document states and stores
 * both in AppSettings. The states are kept under the prefix followed by KEY as an
 * AbbreviationUtils string, next to the interval keys IntervalFilter writes with the same prefix.
 * load and save call the superclass first and then handle the status list, so the period and the
 * states are always persisted together.
 */
package ru.obvonex.tabletpos.engine.filter;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffDocumentState;
import ru.evotor.utils.AbbreviationUtils;

import kotlin.collections.ArraysKt;

public final class WriteOffStatusFilter extends IntervalFilter {
    public static final Companion Companion = new Companion();
    private static String KEY = "_filter_act_write_off_status";
    /**
     * Empty after construction; load fills it with the parsed stored list or with every
     * WriteOffDocumentState.
     */
    private List<? extends WriteOffDocumentState> statuses;

    public WriteOffStatusFilter(String paramNamePrefix) {
        super(paramNamePrefix);
        this.statuses = (List) new ArrayList();
    }

    public static final String getKEY() {
        return KEY;
    }

    public final List<WriteOffDocumentState> getStatuses() {
        // Returns the held list itself, not a copy, so edits through it change the filter.
        return (List<WriteOffDocumentState>) this.statuses;
    }

    public final void setStatuses(List<? extends WriteOffDocumentState> list) {
        this.statuses = list;
    }

    @Override
    public void load(AppSettings params) {
        super.load(params);
        // Any stored string, whatever it parses to, wins over the all-states default below.
        String stringParam = params.getNamedParam(this.prefix + Companion.keyOf(Companion));
        if (stringParam != null) {
            List parseEnumList = AbbreviationUtils.parseEnumList(WriteOffDocumentState.class, stringParam);
            this.statuses = parseEnumList;
            return;
        }
        // nothing stored: all statuses are selected
        this.statuses = ArraysKt.toList(WriteOffDocumentState.values());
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
            return WriteOffStatusFilter.KEY;
        }

        public static final String keyOf(Companion $receiver) {
            return $receiver.getKey();
        }
    }
}
