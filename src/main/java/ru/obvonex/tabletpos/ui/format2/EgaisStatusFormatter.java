/*
 * Turns a write-off act state into the string resource id for its label, through a single shared
 * instance with no state of its own.
 */
package ru.obvonex.tabletpos.ui.format2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.egais2.WriteOffAct;

public final class EgaisStatusFormatter {

    public static final EgaisStatusFormatter INSTANCE = new EgaisStatusFormatter();

    private EgaisStatusFormatter() {
    }

    /**
     * The ids match those returned for the document, transfer and request states, so a given state
     * gets the same text whichever formatter is used.
     */
    public final int getTextRes(WriteOffAct.WriteOffActState state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        switch (state) {
            case ACCEPTED:
                return R.string.egais_ttn_state_e_accepted;
            case REJECTED:
                return R.string.egais_ttn_state_e_rejected;
            case WAIT_UTM_ANSWER:
                return R.string.egais_ttn_state_e_wait_utm_answer;
            // Throws for any act state that has no case above.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
