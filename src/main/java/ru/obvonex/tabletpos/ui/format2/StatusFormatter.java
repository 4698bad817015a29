/*
 * Maps an act document's state to the string resource id for its label, using the single shared
 * INSTANCE.
 */
package ru.obvonex.tabletpos.ui.format2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.egais2.ActDocument;

public final class StatusFormatter {

    public static final StatusFormatter INSTANCE = new StatusFormatter();

    private StatusFormatter() {
    }

    /**
     * Returns an id, not text. The accepted, rejected and waiting states reuse the egais_ttn_state
     * strings shared with the other status formatters.
     */
    public final int getTextRes(ActDocument.DocState state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        switch (state) {
            case ACCEPTED:
                return R.string.egais_ttn_state_e_accepted;
            case REJECTED:
                return R.string.egais_ttn_state_e_rejected;
            case WAIT_UTM_ANSWER:
                return R.string.egais_ttn_state_e_wait_utm_answer;
            default:
                // Throws for any state that has no case above.
                throw new NoWhenBranchMatchedException();
        }
    }
}
