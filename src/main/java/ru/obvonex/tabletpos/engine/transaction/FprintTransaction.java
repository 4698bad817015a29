/*
 * Records a fiscal printer operation whose TransactionType is chosen by the caller rather than
 * fixed. It carries amount, discount and tax, all starting at zero, plus int operation code,
 * device number and session number, which start at 0. getTitleResId maps three of the types to
 * their own titles and gives a generic one for any other type.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Fiscal printer transaction.
 */
public class FprintTransaction extends Transaction {
	// Amount of the transaction
    private BigDecimal amount;
    private BigDecimal discount;
    private BigDecimal tax;
    /**
     * Plain ints default to 0, so a value of 0 cannot be told apart from one that was never set.
     */
    private int operationCode;
    private int deviceNumber;
    private int sessionNumber;

    /**
     * Accepts any TransactionType, including ones that getTitleResId does not list.
     */
    public FprintTransaction(final Long _id,
            final TransactionType _type) {
        super(_id, _type);
        this.amount = BigDecimal.ZERO;
        this.discount = BigDecimal.ZERO;
        this.tax = BigDecimal.ZERO;
    }

    public FprintTransaction(final TransactionType _type) {
        this(null, _type);
    }

    /**
     * The ints come before the BigDecimals: operation code, device number, session number, then
     * amount, discount, tax.
     */
    public FprintTransaction(final Long _id,
            final TransactionType _type,
            int _operationCode,
            int _deviceNumber,
            int _sessionNumber,
            final BigDecimal _amount,
            final BigDecimal _discount,
            final BigDecimal _tax) {
        this(_id, _type);
        this.operationCode = _operationCode;
        this.deviceNumber = _deviceNumber;
        this.sessionNumber = _sessionNumber;
        this.amount = _amount;
        this.discount = _discount;
        this.tax = _tax;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public void setAmount(final BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getTax() {
        return this.tax;
    }

    public int getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public int getSessionNumber() {
        return sessionNumber;
    }

    public void setSessionNumber(int sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    @Override
    public int getTitleResId() {
        // A switch on an enum needs a non-null value, so a type set to null through setType throws
        // NullPointerException here. Example: FPRINT_X_REPORT returns its own title, while
        // OPEN_SESSION falls to default and returns R.string.unknown.
        switch (getType()) {
            case FPRINT_OPEN_SESSION: {
                return R.string.transaction_type_enum_fprint_open_session_text;
            }
            case FPRINT_X_REPORT: {
                return R.string.transaction_type_enum_fprint_x_report_text;
            }
            case FPRINT_Z_REPORT: {
                return R.string.transaction_type_enum_fprint_z_report_text;
            }
            default: {
                return R.string.unknown;
            }
        }
    }
}
