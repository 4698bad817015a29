/*
 * Records one message exchanged with an external service: its direction, an optional reply id, the
 * location of its XML with a hash, a status, a message type and a comment. Only direction and
 * status are checked for null; the constructor checks both, and setStatus checks status again.
 * Every other field accepts null. No order is enforced between status values, so any status can
 * follow any other.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

import kotlin.jvm.internal.Intrinsics;

/**
 * direction, replyId and createdAt are fixed at construction; xmlPath, xmlHash, status,
 * messageType and comment can change later.
 */
public final class ExchangeDocument extends IdentifiedEntity {
    private final ExchangeDocument.Direction direction;
    /**
     * May be null, and it is fixed at construction, so any reply link must be known when the
     * object is built.
     */
    private final String replyId;
    private String xmlPath;
    private String xmlHash;
    private ExchangeDocument.Status status;
    /**
     * Unlike status, this may be null and can be set at any time.
     */
    private ExchangeDocument.MessageType messageType;
    private String comment;
    /**
     * Stored and returned by reference with no copy, so a caller holding the passed Date can still
     * change it.
     */
    private final Date createdAt;


    public final ExchangeDocument.Direction getDirection() {
        return this.direction;
    }


    public final String getReplyId() {
        return this.replyId;
    }

    public final void setXmlPath(String xmlPath) {
        this.xmlPath = xmlPath;
    }

    public final String getXmlPath() {
        return this.xmlPath;
    }

    public final void setXmlHash(String xmlHash) {
        this.xmlHash = xmlHash;
    }

    public final String getXmlHash() {
        return this.xmlHash;
    }

    public final void setStatus(ExchangeDocument.Status status) {
        // A null status is reported under the label <set-?>.
        Intrinsics.checkParameterIsNotNull(status, "<set-?>");
        this.status = status;
    }

    public final ExchangeDocument.Status getStatus() {
        return this.status;
    }

    public final void setMessageType(ExchangeDocument.MessageType messageType) {
        this.messageType = messageType;
    }

    public final ExchangeDocument.MessageType getMessageType() {
        return this.messageType;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final String getComment() {
        return this.comment;
    }

    /**
     * Assigns every argument as given. xmlPath and xmlHash are not validated or compared against
     * each other here.
     */
    public ExchangeDocument(Long id, ExchangeDocument.Direction direction, String replyId, String xmlPath, String xmlHash, ExchangeDocument.Status status, ExchangeDocument.MessageType messageType, String comment, Date createdAt) {
        super(id);
        Intrinsics.checkParameterIsNotNull(direction, "direction");
        Intrinsics.checkParameterIsNotNull(status, "status");
        this.direction = direction;
        this.replyId = replyId;
        this.xmlPath = xmlPath;
        this.xmlHash = xmlHash;
        this.status = status;
        this.messageType = messageType;
        this.comment = comment;
        this.createdAt = createdAt;
    }

    public final Date getCreatedAt() {
        return this.createdAt;
    }

    /**
     * Required and final; the constructor rejects null.
     */
    public static enum Direction {
        IN,
        OUT;

        private Direction() {
        }
    }

    public static enum Status {
        NEW,
        PROCESSED,
        REJECTED,
        FINISH,
        ERROR;

        private Status() {
        }
    }

    /**
     * Nothing in this class ties a message type to a direction, so any type can be stored with
     * either IN or OUT.
     */
    public static enum MessageType {
        TICKET,
        CONFIRM_TICKET,
        WAY_BILL_ACT,
        TTN_INFORM_B_REG,
        WAY_BILL,
        QUERY_AP,
        QUERY_RESTS,
        REPLY_RESTS,
        QUERY_RESTS_SHOP,
        REPLY_RESTS_SHOP,
        QUERY_CLIENTS,
        REPLY_CLIENT,
        REPLY_CLIENT_VERSION,
        ACT_WRITE_OFF,
        ACT_CHARGE_ON_SHOP,
        QUERY_RESEND_DOC,
        REPLY_AP,
        INFO_VERSION_TTN,
        TRANSFER_TO_SHOP,
        TRANSFER_FROM_SHOP,
        ACT_WRITE_OFF_SHOP,
        QUERY_REST_BCODE,
        REPLY_REST_BCODE,
        ACT_FIX_BARCODE,
        ACT_UNFIX_BARCODE;

        private MessageType() {
        }
    }
}
