/*
 * Immutable record of one receipt read back for upload: the document header, cashier and session,
 * inn and device number, totals per payment kind with discount and cashback, the fiscal values and
 * QR code, plus the readyForSend flag. The id goes to IdentifiedEntity. Every other value is set
 * once by the constructor and only read through getters, so changing a receipt means building a
 * new ReceiptEvent.
 */
package ru.obvonex.tabletpos.engine.kass;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * A registered receipt waiting to be sent to the cloud (row of RECEIPT_EVENT); its items are KassRecords.
 */
public final class ReceiptEvent extends IdentifiedEntity {
    /**
     * Every field is final, and a reference field may hold null because the constructor checks
     * none of them.
     */
    private final String type;
    private final String clientEmail;
    private final String header;
    private final Date date;
    private final String address;
    private final String user;
    private final String userRole;
    /**
     * session and checkNumber are primitives, so unlike the BigDecimal totals they always carry a
     * value.
     */
    private final long session;
    private final long checkNumber;
    private final String inn;
    private final String deviceNumber;
    /**
     * BigDecimal equals also compares scale, so 1.0 and 1.00 differ; compare these totals with
     * compareTo.
     */
    private final BigDecimal totalCost;
    private final BigDecimal totalCostCash;
    private final BigDecimal totalCostCard;
    private final BigDecimal totalCostEmoney;
    private final BigDecimal totalDiscount;
    private final BigDecimal totalCashback;
    private final String fiscalKkt;
    private final String fiscalFn;
    private final String fiscalFd;
    private final String fiscalFpd;
    private final String qrcode;
    private final boolean readyForSend;

    /**
     * Arguments follow the field order exactly. With 24 parameters, many of the same type,
     * swapping two neighbouring String or BigDecimal arguments compiles without error and silently
     * mislabels values.
     */
    public ReceiptEvent(Long id, String type, String clientEmail, String header, Date date, String address, String user, String userRole, long session, long checkNumber, String inn, String deviceNumber, BigDecimal totalCost, BigDecimal totalCostCash, BigDecimal totalCostCard, BigDecimal totalCostEmoney, BigDecimal totalDiscount, BigDecimal totalCashback, String fiscalKkt, String fiscalFn, String fiscalFd, String fiscalFpd, String qrcode, boolean readyForSend) {
        super(id);
        this.type = type;
        this.clientEmail = clientEmail;
        this.header = header;
        this.date = date;
        this.address = address;
        this.user = user;
        this.userRole = userRole;
        this.session = session;
        this.checkNumber = checkNumber;
        this.inn = inn;
        this.deviceNumber = deviceNumber;
        this.totalCost = totalCost;
        this.totalCostCash = totalCostCash;
        this.totalCostCard = totalCostCard;
        this.totalCostEmoney = totalCostEmoney;
        this.totalDiscount = totalDiscount;
        this.totalCashback = totalCashback;
        this.fiscalKkt = fiscalKkt;
        this.fiscalFn = fiscalFn;
        this.fiscalFd = fiscalFd;
        this.fiscalFpd = fiscalFpd;
        this.qrcode = qrcode;
        this.readyForSend = readyForSend;
    }

    public String getType() {
        return type;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public String getHeader() {
        return header;
    }

    /**
     * Returns the stored Date object itself, not a copy.
     */
    public Date getDate() {
        return date;
    }

    public String getAddress() {
        return address;
    }

    public String getUser() {
        return user;
    }

    public String getUserRole() {
        return userRole;
    }

    public long getSession() {
        return session;
    }

    public long getCheckNumber() {
        return checkNumber;
    }

    public String getInn() {
        return inn;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public BigDecimal getTotalCostCash() {
        return totalCostCash;
    }

    public BigDecimal getTotalCostCard() {
        return totalCostCard;
    }

    public BigDecimal getTotalCostEmoney() {
        return totalCostEmoney;
    }

    public BigDecimal getTotalDiscount() {
        return totalDiscount;
    }

    public BigDecimal getTotalCashback() {
        return totalCashback;
    }

    public String getFiscalKkt() {
        return fiscalKkt;
    }

    public String getFiscalFn() {
        return fiscalFn;
    }

    public String getFiscalFd() {
        return fiscalFd;
    }

    public String getFiscalFpd() {
        return fiscalFpd;
    }

    public String getQrcode() {
        return qrcode;
    }

    /**
     * Whether the receipt may be sent; the value is fixed at construction.
     */
    public boolean isReadyForSend() {
        return readyForSend;
    }
}
