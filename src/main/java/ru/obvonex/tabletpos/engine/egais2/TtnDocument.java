/*
 * Holds the ticket data of an owned document: a ticket date, an identity, document and transport
 * ids, a registration id, a hash, a request type, a conclusion with its date and comments, and an
 * operation with its name, result, comment and date. The fields are not final but have no setters,
 * so values stay as constructed. Only owner, docId and transportId are checked for null.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class TtnDocument extends OwnedDocument {
    /**
     * ticketDate, conclusionDate and operationDate are stored and returned by reference, unlike
     * ExtendedDocument, which copies its dates. Mutating a returned Date alters this document.
     */
    private Date ticketDate;
    /**
     * identity, regId and docHash are optional strings, and no format or length is checked.
     */
    private String identity;
    private String docId;
    private String transportId;
    private String regId;
    private String docHash;
    private EgaisRequestType docType;
    /**
     * conclusion and operationResult share the ConfirmationResult type, and each may be null on
     * its own, so a document can carry one result without the other.
     */
    private ConfirmationResult conclusion;
    private Date conclusionDate;
    private String conclusionComments;
    private String operationName;
    private ConfirmationResult operationResult;
    private String operationComment;
    private Date operationDate;

    public final Date getTicketDate() {
        return ticketDate;
    }

    public final String getIdentity() {
        return identity;
    }

    public final String getDocId() {
        return docId;
    }

    public final String getTransportId() {
        return transportId;
    }

    public final String getRegId() {
        return regId;
    }

    public final String getDocHash() {
        return docHash;
    }

    public final EgaisRequestType getDocType() {
        return docType;
    }

    public final ConfirmationResult getConclusion() {
        return conclusion;
    }

    public final Date getConclusionDate() {
        return conclusionDate;
    }

    public final String getConclusionComments() {
        return conclusionComments;
    }

    public final String getOperationName() {
        return operationName;
    }

    public final ConfirmationResult getOperationResult() {
        return operationResult;
    }

    public final String getOperationComment() {
        return operationComment;
    }

    /**
     * Arguments are assigned one-to-one in the declared order. Several adjacent parameters share
     * the String or Date type, so swapped arguments still compile and are not detected, for
     * example passing transportId where docId belongs.
     */
    public TtnDocument(Long id, String owner, Date ticketDate, String identity, String docId, String transportId, String regId, String docHash, EgaisRequestType docType, ConfirmationResult conclusion, Date conclusionDate, String conclusionComments, String operationName, ConfirmationResult operationResult, String operationComment, Date operationDate) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(docId, "docId");
        Intrinsics.checkParameterIsNotNull(transportId, "transportId");
        this.ticketDate = ticketDate;
        this.identity = identity;
        this.docId = docId;
        this.transportId = transportId;
        this.regId = regId;
        this.docHash = docHash;
        this.docType = docType;
        this.conclusion = conclusion;
        this.conclusionDate = conclusionDate;
        this.conclusionComments = conclusionComments;
        this.operationName = operationName;
        this.operationResult = operationResult;
        this.operationComment = operationComment;
        this.operationDate = operationDate;
    }

    public final Date getOperationDate() {
        return operationDate;
    }
}
