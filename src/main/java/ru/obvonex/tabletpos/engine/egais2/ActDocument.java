/*
 * Holds one owned act record: an identity, a number, a date, a charge-on type, two extra strings
 * and a processing state. Every field except state is final, so only setState changes anything
 * after construction. Each DocState supplies the drawable used to show that state.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.tabletpos.R;

import kotlin.jvm.internal.Intrinsics;

public final class ActDocument extends OwnedDocument {

    private final String identity;
    private final String number;
    private final Date actDate;
    private final ChargeOnType typeChargeOn;
    private final String extra1;
    private final String extra2;
    /**
     * The only mutable field; both setState and the constructor reject null.
     */
    private DocState state;

    public final String getIdentity() {
        return identity;
    }

    public final String getNumber() {
        return number;
    }

    public final Date getActDate() {
        return actDate;
    }

    public final ChargeOnType getTypeChargeOn() {
        return typeChargeOn;
    }

    public final String getExtra1() {
        return extra1;
    }

    public final String getExtra2() {
        return extra2;
    }

    public final void setState(DocState state) {
        Intrinsics.checkParameterIsNotNull(state, "<set-?>");
        this.state = state;
    }

    public final DocState getState() {
        return this.state;
    }

    /**
     * owner, number, actDate, typeChargeOn and state must be non-null, while identity, extra1 and
     * extra2 may be null. actDate is kept by reference, so later changes to the passed Date show
     * through getActDate.
     */
    public ActDocument(Long id, String owner, String identity, String number, Date actDate, ChargeOnType typeChargeOn, String extra1, String extra2, DocState state) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(number, "number");
        Intrinsics.checkParameterIsNotNull(actDate, "actDate");
        Intrinsics.checkParameterIsNotNull(typeChargeOn, "typeChargeOn");
        Intrinsics.checkParameterIsNotNull(state, "state");
        this.identity = identity;
        this.number = number;
        this.actDate = actDate;
        this.typeChargeOn = typeChargeOn;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.state = state;
    }

    /**
     * Each icon is stored in a field, not looked up by ordinal, so reordering these constants
     * keeps each icon with its state.
     */
    public static enum DocState {
        WAIT_UTM_ANSWER(R.drawable.ico_egais_ttn_wait_utm_answer),
        REJECTED(R.drawable.ico_egais_ttn_rejected),
        ACCEPTED(R.drawable.ico_egais_ttn_accepted);

        private final int iconRes;

        public final int getIconRes() {
            return this.iconRes;
        }

        private DocState(int iconRes) {
            this.iconRes = iconRes;
        }
    }

    public static enum ChargeOnType {
        RESORTING,
        OVERAGE,
        RECEIVED_BEFORE_01_01_2016;

        private ChargeOnType() {
        }
    }
}
