/*
 * Maps each write-off reason to the string resource id of its label, through one shared instance
 * with no state of its own. Its getTextRes is a single switch over the enum.
 */
package ru.obvonex.tabletpos.ui.format2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument;

public final class ActTypeFormatter {

    public static final ActTypeFormatter INSTANCE = new ActTypeFormatter();

    private ActTypeFormatter() {
    }

    public final int getTextRes(WriteOffDocument.WriteOffReason typeWriteOff) {
        // A null reason fails here, with a message naming the parameter, before the switch would
        // dereference it.
        Intrinsics.checkParameterIsNotNull(typeWriteOff, "typeWriteOff");
        // Each listed reason has its own type_write_off_e string, so no two reasons share a label.
        switch (typeWriteOff) {
            case RESORTING:
                return R.string.type_write_off_e_resorting;
            case SHORTAGE:
                return R.string.type_write_off_e_shortage;
            case WRITE_DOWN:
                return R.string.type_write_off_e_write_down;
            case DAMAGE:
                return R.string.type_write_off_e_damage;
            case LOSSES:
                return R.string.type_write_off_e_losses;
            case TEST:
                return R.string.type_write_off_e_test;
            case ARREST:
                return R.string.type_write_off_e_arrest;
            case OTHER:
                return R.string.type_write_off_e_other;
            case SELLING:
                return R.string.type_write_off_e_selling;
            default:
                // Any reason added to the enum without a case above lands here and throws at
                // runtime.
                throw new NoWhenBranchMatchedException();
        }
    }
}
