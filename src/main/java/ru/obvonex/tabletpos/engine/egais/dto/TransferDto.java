package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.Date;

import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;
import ru.obvonex.tabletpos.engine.egais2.EgaisRequestType;
import ru.obvonex.tabletpos.engine.egais2.TtnDocument;

import kotlin.jvm.internal.Intrinsics;

/**
 * Transfer header. Only docId and transportId are passed to checkParameterIsNotNull. conclusion and operationResult
 * are optional.
 */
public final class TransferDto extends Document2 {
    private final Date date;
    private final String identity;
    private final String docId;
    private final String transportId;
    private final String regId;
    private final String docHash;
    private final EgaisRequestType docType;
    private final ConclusionDto conclusion;
    private final ResultDto operationResult;

    public TransferDto(Date date, String identity, String docId, String transportId, String regId, String docHash, EgaisRequestType docType, ConclusionDto conclusion, ResultDto operationResult) {
        super();
        Intrinsics.checkParameterIsNotNull(docId, "docId");
        Intrinsics.checkParameterIsNotNull(transportId, "transportId");
        this.date = date;
        this.identity = identity;
        this.docId = docId;
        this.transportId = transportId;
        this.regId = regId;
        this.docHash = docHash;
        this.docType = docType;
        this.conclusion = conclusion;
        this.operationResult = operationResult;
    }

    /**
     * When conclusion or operationResult is null, every field taken from it is null in the TtnDocument.
     * For example, a missing operationResult leaves its name, result, comment and date all null.
     */
    public final TtnDocument toDocument(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        // Read into locals once, so each null check and getter works on the same reference.
        ConclusionDto conclusion = this.conclusion;
        ResultDto operationResult = this.operationResult;
        return new TtnDocument(null, owner, date, identity, docId, transportId, regId, docHash, docType, conclusion != null ? conclusion.getConclusion() : null, conclusion != null ? conclusion.getDate() : null, conclusion != null ? conclusion.getComments() : null, operationResult != null ? operationResult.getName() : null, operationResult != null ? operationResult.getResult() : null, operationResult != null ? operationResult.getComment() : null, operationResult != null ? operationResult.getDate() : null);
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
