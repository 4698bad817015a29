/*
 * Sale document typed SELL, holding cash and card amounts, a count, and discount and refund flags.
 * Nothing here relates cash and card to the header total. count is an Integer that stays null when
 * either shorter constructor is used.
 */
package ru.obvonex.tabletpos.engine.document;

import java.math.BigDecimal;

public class Sell extends Document2 {

    private BigDecimal cash;

    public BigDecimal getCash() {
        return cash;
    }

    private BigDecimal card;

    public BigDecimal getCard() {
        return card;
    }

    private Integer count;

    public Integer getCount() {
        return count;
    }

    private boolean discounted;

    public boolean isDiscounted() {
        return discounted;
    }

    private boolean refunded;

    public boolean isRefunded() {
        return refunded;
    }

    public Sell() {
        this(null);
    }

    public Sell(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.SELL);
    }

    /**
     * Takes count as an int and boxes it into the Integer field, so this constructor never leaves
     * count null, while setCount still accepts null.
     */
    public Sell(Long id, BigDecimal cash, BigDecimal card, int count, boolean discounted, boolean refunded) {
        this(id);
        this.cash = cash;
        this.card = card;
        this.count = count;
        this.discounted = discounted;
        this.refunded = refunded;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setCash(BigDecimal cash) {
        this.cash = cash;
    }

    public void setDiscounted(boolean discounted) {
        this.discounted = discounted;
    }

    public void setCard(BigDecimal card) {
        this.card = card;
    }

    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
    }
}
