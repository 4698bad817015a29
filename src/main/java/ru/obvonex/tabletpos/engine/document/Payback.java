/*
 * Refund document typed PAYBACK, recording a reason, whether payment went by card, and a card id.
 * reason has no setter, so only the four-argument constructor sets it. paidByCard and cardId can
 * change later, and nothing here ties cardId to paidByCard.
 */
package ru.obvonex.tabletpos.engine.document;

public class Payback  extends Document2 {

    private String reason;

    public String getReason() {
        return reason;
    }

    private boolean paidByCard;

    public boolean isPaidByCard() {
        return paidByCard;
    }

    private Long cardId;

    public Long getCardId() {
        return cardId;
    }

    public Payback() {
        this(null);
    }

    public Payback(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.PAYBACK);
    }

    public Payback(Long id, String reason, Long cardId, boolean paidByCard) {
        this(id);
        this.reason = reason;
        this.cardId = cardId;
        this.paidByCard = paidByCard;
    }

    public void setPaidByCard(boolean paidByCard) {
        this.paidByCard = paidByCard;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }
}
