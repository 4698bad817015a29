/*
 * Maps a transfer request state to the string resource id that labels it. Callers use the shared
 * INSTANCE, since the constructor is private.
 */
package ru.obvonex.tabletpos.ui.format2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.egais2.TransferRequestDocument;

public final class EgaisStatusFormatter2 {

    public static final EgaisStatusFormatter2 INSTANCE = new EgaisStatusFormatter2();

    private EgaisStatusFormatter2() {
    }

    public final int getTextRes(TransferRequestDocument.RequestState state) {
        // A null state is rejected here, with the parameter name in the message, before the switch
        // runs.
        Intrinsics.checkParameterIsNotNull(state, "state");
        switch (state) {
            case ACCEPTED:
                return R.string.egais_ttn_state_e_accepted;
            case REJECTED:
                return R.string.egais_ttn_state_e_rejected;
            case WAIT_UTM_ANSWER:
                return R.string.egais_ttn_state_e_wait_utm_answer;
            // A state added to the enum without a matching case throws here at runtime.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
