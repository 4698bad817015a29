/*
 * Maps a write-off document state to the string resource id that displays it, using one shared
 * instance with no state of its own.
 */
package ru.obvonex.tabletpos.ui.format2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument;

public final class ActStateFormatter {

    public static final ActStateFormatter INSTANCE = new ActStateFormatter();

    private ActStateFormatter() {
    }

    /**
     * Returns an R.string id rather than text; these three ids are the same ones the other state
     * formatters in this package return.
     */
    public final int getTextRes(WriteOffDocument.WriteOffDocumentState state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        switch (state) {
            case ACCEPTED:
                return R.string.egais_ttn_state_e_accepted;
            case REJECTED:
                return R.string.egais_ttn_state_e_rejected;
            case WAIT_UTM_ANSWER:
                return R.string.egais_ttn_state_e_wait_utm_answer;
            default:
                // Any constant added to the enum without a case above throws here at runtime.
                throw new NoWhenBranchMatchedException();
        }
    }
}
