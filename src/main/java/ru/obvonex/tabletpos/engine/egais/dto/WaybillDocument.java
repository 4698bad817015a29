/*
 * Represents the answer to an incoming waybill. The header holds the acceptance state, number,
 * creation date, registration id and comment, and each position holds a quantity and marks.
 * toRequest maps the header and the version into a WayBillConfirmation, and each WaybillPosition's
 * toRecord maps one line into a ProductItem2. Marks stay on the position, since neither conversion
 * passes them on.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.ProductItem2;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;

public final class WaybillDocument extends Document2 {
    private final String uid;
    private final WaybillHeader header;
    private final List<WaybillPosition> positions;
    /**
     * Required; it is the last argument of the WayBillConfirmation.
     */
    private final ApiVersion version;

    public final String getUid() {
        return this.uid;
    }

    public final WaybillHeader getHeader() {
        return this.header;
    }

    public final List<WaybillPosition> getPositions() {
        return this.positions;
    }

    public final ApiVersion getVersion() {
        return this.version;
    }

    /**
     * Only header and version are checked. uid and positions may be null, so callers iterating
     * getPositions must check for null first.
     */
    public WaybillDocument(String uid, WaybillHeader header, List<WaybillPosition> positions, ApiVersion version) {
        Intrinsics.checkParameterIsNotNull(header, "header");
        Intrinsics.checkParameterIsNotNull(version, "version");
        this.uid = uid;
        this.header = header;
        this.positions = positions;
        this.version = version;
    }

    /**
     * Arguments: null, owner, uid, acceptance state, number, creation date, registration id,
     * comment, null, version. docType is not checked anywhere, so the confirmation may receive a
     * null state.
     */
    public final WayBillConfirmation toRequest(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new WayBillConfirmation(null, owner, this.uid, this.header.getDocType(), this.header.getNumber(), this.header.getCreationDate(), this.header.getRegistrationId(), this.header.getComment(), null, this.version);
    }

    public static final class WaybillHeader {
        private final WayBillConfirmation.AcceptanceState docType;
        private final String number;
        private final Date creationDate;
        private final String registrationId;
        private final String comment;

        /**
         * number, creationDate and registrationId are required, and a null registrationId is
         * reported as wbRegId. docType and comment may be null.
         */
        public WaybillHeader(WayBillConfirmation.AcceptanceState docType, String number, Date creationDate, String registrationId, String comment) {
            Intrinsics.checkParameterIsNotNull(number, "number");
            Intrinsics.checkParameterIsNotNull(creationDate, "creationDate");
            Intrinsics.checkParameterIsNotNull(registrationId, "wbRegId");
            this.docType = docType;
            this.number = number;
            this.creationDate = creationDate;
            this.registrationId = registrationId;
            this.comment = comment;
        }

        public final WayBillConfirmation.AcceptanceState getDocType() {
            return this.docType;
        }

        public final String getNumber() {
            return this.number;
        }

        public final Date getCreationDate() {
            return this.creationDate;
        }

        public final String getRegistrationId() {
            return this.registrationId;
        }

        public final String getComment() {
            return this.comment;
        }
    }

    public static final class WaybillPosition {
        private final String positionUid;
        private final String informBRegId;
        /**
         * Required; it is the only quantity this position carries and the one toRecord writes.
         */
        private final BigDecimal realQuantity;
        /**
         * May be null, since the constructor does not check it.
         */
        private final List<String> marks;

        public WaybillPosition(String identity, String informBRegId, BigDecimal realQuantity, List<String> marks) {
            Intrinsics.checkParameterIsNotNull(identity, "identity");
            Intrinsics.checkParameterIsNotNull(informBRegId, "informBRegId");
            Intrinsics.checkParameterIsNotNull(realQuantity, "realQuantity");
            this.positionUid = identity;
            this.informBRegId = informBRegId;
            this.realQuantity = realQuantity;
            this.marks = marks;
        }

        public final String getPositionUid() {
            return this.positionUid;
        }

        public final String getInformBRegId() {
            return this.informBRegId;
        }

        public final BigDecimal getRealQuantity() {
            return this.realQuantity;
        }

        public final List<String> getMarks() {
            return this.marks;
        }

        /**
         * Unlike the toItem methods elsewhere, this takes no id. The first two ProductItem2
         * arguments are both null, so this method sets no parent or record id.
         */
        public final ProductItem2 toRecord() {
            return new ProductItem2(null, null, this.positionUid, this.informBRegId, this.realQuantity);
        }
    }
}
