package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.Date;

import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;
import ru.obvonex.tabletpos.engine.egais2.EgaisRequestType;
import ru.obvonex.tabletpos.engine.egais2.TtnDocument;

import kotlin.jvm.internal.Intrinsics;

/**
 * Transfer header. Only docId and transportId are passed to checkParameterIsNotNull. conclusion and acceptance
 * are optional.
 */
public final class TransferDto extends Document2 {
    private final Date date;
    private final String number;
    private final String docId;
    private final String transportId;
    private final String driverName;
    private final String vehicleNumber;
    private final EgaisRequestType shipper;
    private final ConclusionDto conclusion;
    private final ResultDto acceptance;

    public TransferDto(Date date, String number, String docId, String transportId, String driverName, String vehicleNumber, EgaisRequestType shipper, ConclusionDto conclusion, ResultDto acceptance) {
        super();
        Intrinsics.checkParameterIsNotNull(docId, "docId");
        Intrinsics.checkParameterIsNotNull(transportId, "transportId");
        this.date = date;
        this.number = number;
        this.docId = docId;
        this.transportId = transportId;
        this.driverName = driverName;
        this.vehicleNumber = vehicleNumber;
        this.shipper = shipper;
        this.conclusion = conclusion;
        this.acceptance = acceptance;
    }

    /**
     * When conclusion or acceptance is null, every field taken from it is null in the TtnDocument.
     * For example, a missing acceptance leaves its name, result, comment and date all null.
     */
    public final TtnDocument toDocument(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        // Read into locals once, so each null check and getter works on the same reference.
        ConclusionDto conclusion = this.conclusion;
        ResultDto acceptance = this.acceptance;
        return new TtnDocument(null, owner, date, number, docId, transportId, driverName, vehicleNumber, shipper, conclusion != null ? conclusion.getConclusion() : null, conclusion != null ? conclusion.getDate() : null, conclusion != null ? conclusion.getComments() : null, acceptance != null ? acceptance.getName() : null, acceptance != null ? acceptance.getResult() : null, acceptance != null ? acceptance.getComment() : null, acceptance != null ? acceptance.getDate() : null);
    }

    /**
     * When present, a conclusion must have a result, a date and comments. All three go through
     * checkParameterIsNotNull.
     */
    public static final class ConclusionDto {
        private final ConfirmationResult conclusion;
        private final Date date;
        private final String comments;

        public final ConfirmationResult getConclusion() {
            return conclusion;
        }

        public final Date getDate() {
            return date;
        }

        public final String getComments() {
            return comments;
        }

        public ConclusionDto(ConfirmationResult conclusion, Date date, String comments) {
            Intrinsics.checkParameterIsNotNull(conclusion, "conclusion");
            Intrinsics.checkParameterIsNotNull(date, "date");
            Intrinsics.checkParameterIsNotNull(comments, "comments");
            this.conclusion = conclusion;
            this.date = date;
            this.comments = comments;
        }
    }
}
