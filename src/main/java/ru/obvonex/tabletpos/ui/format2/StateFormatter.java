/*
 * Maps the charge-on type of an act document to the string resource id of its label, through one
 * shared instance with no state of its own.
 */
package ru.obvonex.tabletpos.ui.format2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.egais2.ActDocument;

public final class StateFormatter {

    public static final StateFormatter INSTANCE = new StateFormatter();

    private StateFormatter() {
    }

    /**
     * Despite the parameter name, the values are types rather than states, and each one has its
     * own type_charge_on_e string.
     */
    public final int getTextRes(ActDocument.ChargeOnType state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        switch (state) {
            case RESORTING:
                return R.string.type_charge_on_e_resorting;
            case OVERAGE:
                return R.string.type_charge_on_e_overage;
            case RECEIVED_BEFORE_01_01_2016:
                return R.string.type_charge_on_e_before_01_01_2016;
            default:
                // Throws for any charge-on type that has no case above.
                throw new NoWhenBranchMatchedException();
        }
    }
}
