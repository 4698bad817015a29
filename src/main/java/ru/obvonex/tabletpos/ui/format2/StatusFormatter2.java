/*
 * Maps a transfer document's state to the string resource id of its label, through a single shared
 * instance with no fields beyond itself.
 */
package ru.obvonex.tabletpos.ui.format2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.egais2.TransferDocument;

public final class StatusFormatter2 {

    public static final StatusFormatter2 INSTANCE = new StatusFormatter2();

    private StatusFormatter2() {
    }

    public final int getTextRes(TransferDocument.TransferState state) {
        // The null check comes first, so a missing state fails with the parameter name rather than
        // inside the switch.
        Intrinsics.checkParameterIsNotNull(state, "state");
        switch (state) {
            case ACCEPTED:
                return R.string.egais_ttn_state_e_accepted;
            case REJECTED:
                return R.string.egais_ttn_state_e_rejected;
            case WAIT_UTM_ANSWER:
                return R.string.egais_ttn_state_e_wait_utm_answer;
            default:
                // Any state constant that lacks a case above throws here.
                throw new NoWhenBranchMatchedException();
        }
    }
}
