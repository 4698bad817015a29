/*
 * Carries the tax figures of one document position: its name, code and description, the Commodity
 * marking its tax, and five money amounts for tax, taxable base, discount, paid and change, plus a
 * free note. Each instance is tagged POSITION_TAX through the base constructor and exposes plain
 * getters and setters. None of the amounts is derived from another here, so keeping them
 * consistent is left to the code that fills them.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.catalog.Commodity;

/**
 * Информация о начисленных суммах НДС по каждой отдельной позиции.
 *
 */
public class PositionTaxTransaction extends Transaction {

    /**
     * The id may be null, which the no-argument constructor passes, and the type tag is
     * POSITION_TAX whatever the id.
     */
    public PositionTaxTransaction(Long id) {
        super(id, TransactionType.POSITION_TAX);
    }

    public PositionTaxTransaction() {
        this(null);
    }

    /**
     * Every argument is assigned as given, and passing null for a BigDecimal drops its ZERO
     * default. The five BigDecimals sit next to each other, so swapping, for example, paidSum and
     * changeSum still compiles and is not detected.
     */
    public PositionTaxTransaction(Long id, String name, Commodity tax,
                                  String code, String description,
                                  BigDecimal taxSum, BigDecimal baseSum, BigDecimal discountSum,
                                  BigDecimal paidSum, BigDecimal changeSum, String note) {
        this(id);
        this.name = name;
        this.tax = tax;
        this.code = code;
        this.description = description;
        this.taxSum = taxSum;
        this.baseSum = baseSum;
        this.discountSum = discountSum;
        this.paidSum = paidSum;
        this.changeSum = changeSum;
        this.note = note;
    }

    /**
     * Название позиции
     */
    private String name;
    /**
     * Признак НДС
     */
    private Commodity tax;
    /**
     * Код позиции
     */
    private String code;
    /**
     * Описание позиции
     */
    private String description;
    /**
     * Сумма НДС
     */
    private BigDecimal taxSum = BigDecimal.ZERO;
    /**
     * Сумма, облагаемая НДС
     */
    private BigDecimal baseSum = BigDecimal.ZERO;
    /**
     * Сумма скидки (наценки)
     */
    private BigDecimal discountSum = BigDecimal.ZERO;

    /**
     * Оплаченная сумма
     */
    private BigDecimal paidSum = BigDecimal.ZERO;
    /**
     * Сумма сдачи
     */
    private BigDecimal changeSum = BigDecimal.ZERO;

    /**
     * Заметка
     */
    private String note;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored reference itself, which after the no-argument constructor stays
     * BigDecimal.ZERO until a setter or the full constructor replaces it.
     */
    public BigDecimal getTaxSum() {
        return taxSum;
    }

    public void setTaxSum(BigDecimal taxSum) {
        this.taxSum = taxSum;
    }

    public BigDecimal getBaseSum() {
        return baseSum;
    }

    public void setBaseSum(BigDecimal baseSum) {
        this.baseSum = baseSum;
    }

    public BigDecimal getDiscountSum() {
        return discountSum;
    }

    public void setDiscountSum(BigDecimal discountSum) {
        this.discountSum = discountSum;
    }

    public BigDecimal getPaidSum() {
        return paidSum;
    }

    public void setPaidSum(BigDecimal paidSum) {
        this.paidSum = paidSum;
    }

    public BigDecimal getChangeSum() {
        return changeSum;
    }

    public void setChangeSum(BigDecimal changeSum) {
        this.changeSum = changeSum;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The title resource is the same for every instance and does not depend on any field value.
     */
    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_position_tax;
    }

}
