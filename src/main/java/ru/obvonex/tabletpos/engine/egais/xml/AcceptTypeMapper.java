/*
 * Converts the acceptance state of a waybill confirmation between the enum and its text form in
 * XML. fromString matches text without regard to case and never fails on unknown text. toXmlValue
 * emits the exact capitalised names, so any value written by toXmlValue reads back as the same
 * state.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;

public final class AcceptTypeMapper {
    public static final AcceptTypeMapper INSTANCE = new AcceptTypeMapper();

    private AcceptTypeMapper() {
    }

    /**
     * Both sides are upper-cased with Locale.US, so matching does not depend on the device locale.
     * For example, "differences", "Differences" and "DIFFERENCES" all become "DIFFERENCES" and map
     * to DIFFERENCES.
     */
    public final WayBillConfirmation.AcceptanceState fromString(final String value) {
        String upValue = ((java.lang.String) value).toUpperCase(Locale.US);

        String accepted = ((java.lang.String) "Accepted").toUpperCase(Locale.US);

        WayBillConfirmation.AcceptanceState state;
        if (Intrinsics.areEqual((Object) upValue, (Object) accepted)) {
            state = WayBillConfirmation.AcceptanceState.ACCEPTED;
        } else {
            String rejected = ((java.lang.String) "Rejected").toUpperCase(Locale.US);
            if (Intrinsics.areEqual((Object) upValue, (Object) rejected)) {
                state = WayBillConfirmation.AcceptanceState.REJECTED;
            } else {
                String differences = ((java.lang.String) "Differences").toUpperCase(Locale.US);
                if (Intrinsics.areEqual((Object) upValue, (Object) differences)) {
                    state = WayBillConfirmation.AcceptanceState.DIFFERENCES;
                } else {
                    // Text matching none of the three names falls through to ACCEPTED instead of
                    // raising an error.
                    state = WayBillConfirmation.AcceptanceState.ACCEPTED;
                }
            }
        }

        return state;
    }

    public final String toXmlValue(final WayBillConfirmation.AcceptanceState acceptType) {
        String s;
        switch (acceptType) {
            case ACCEPTED:
                s = "Accepted";
                break;
            case REJECTED:
                s = "Rejected";
                break;
            case DIFFERENCES:
                s = "Differences";
                break;
            // Reached only for an enum constant that has no case above.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return s;
    }
}
