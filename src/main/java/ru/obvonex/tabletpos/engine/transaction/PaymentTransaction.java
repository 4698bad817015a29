/*
 * Holds one payment record: the payment type used, the amount and the reason text, tagged with the
 * PAYMENT transaction type for the shared Transaction base. The values are plain mutable state set
 * by the full constructor or by the setters, and nothing here computes or checks them.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.model2.PaymentType;

/**
 * Платеж
 *
 */
public class PaymentTransaction extends Transaction {

    public PaymentTransaction(Long id) {
        super(id, TransactionType.PAYMENT);
    }

    public PaymentTransaction() {
        this(null);
    }

    /**
     * Each argument overwrites its field as given, so a null amount replaces the ZERO default and
     * a later getAmount returns null.
     */
    public PaymentTransaction(Long id, PaymentType account, BigDecimal amount, String description) {
        this(id);
        this.account = account;
        this.amount = amount;
        this.description = description;
    }

    /**
     * Платежное средство
     */
    private PaymentType account;
    /**
     * Сумма
     */
    private BigDecimal amount = BigDecimal.ZERO;
    /**
     * Основание для платежа
     */
    private String description;

    public PaymentType getAccount() {
        return account;
    }

    public void setAccount(PaymentType account) {
        this.account = account;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_payment_text;
    }

}
