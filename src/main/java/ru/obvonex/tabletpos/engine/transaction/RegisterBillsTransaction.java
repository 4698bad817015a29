/*
 * Records a bills registration as three separate amounts, cash, card and other, each defaulting to
 * ZERO and tagged REGISTER_BILLS for the Transaction base. No total is kept, so a caller who needs
 * the whole registered sum must add the three getters, for example 100 cash plus 50 card plus 0
 * other gives 150.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Оприходование купюр по валюте
 *
 */
public class RegisterBillsTransaction extends Transaction {

    /**
     * Сумма оприходования в наличной форме
     */
    private BigDecimal cashSum = BigDecimal.ZERO;
    /**
     * Сумма оприходования в безналичной форме
     */
    private BigDecimal cardSum = BigDecimal.ZERO;
    /**
     * Сумма оприходования в других формах
     */
    private BigDecimal otherSum = BigDecimal.ZERO;

    public RegisterBillsTransaction(Long id) {
        super(id, TransactionType.REGISTER_BILLS);
    }

    public RegisterBillsTransaction() {
        this(null);
    }

    /**
     * Each sum is assigned as given, so a null argument replaces that field's ZERO default and a
     * later add on it throws NullPointerException.
     */
    public RegisterBillsTransaction(Long id, BigDecimal cashSum, BigDecimal cardSum, BigDecimal otherSum) {
        this(id);
        this.cashSum = cashSum;
        this.cardSum = cardSum;
        this.otherSum = otherSum;
    }

    public BigDecimal getCashSum() {
        return cashSum;
    }

    public void setCashSum(BigDecimal cashSum) {
        this.cashSum = cashSum;
    }

    public BigDecimal getCardSum() {
        return cardSum;
    }

    public void setCardSum(BigDecimal cardSum) {
        this.cardSum = cardSum;
    }

    public BigDecimal getOtherSum() {
        return otherSum;
    }

    public void setOtherSum(BigDecimal otherSum) {
        this.otherSum = otherSum;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_register_bills_text;
    }

}
