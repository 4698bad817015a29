/*
 * Builds the JSON payload for one receipt, which Gson serializes under the keys named in each
 * SerializedName annotation. Fields are filled only through setters and there are no getters, so
 * the data leaves this object only by serialization, as the body of ReceiptApi.postReceipt.
 * ReceiptEventService copies a stored receipt event into it field by field, passes the date as a
 * preformatted string and attaches a freshly built list of ReceiptItem lines.
 */
package ru.obvonex.tabletpos.engine.integration.evotor;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class Receipt {

    @SerializedName("type")
    private String type;

    @SerializedName("client_email")
    private String clientEmail;

    @SerializedName("header")
    private String header;

    /**
     * The date is a plain string; the service fills it with the pattern yyyy-MM-dd HH:mm:ss, so
     * Gson writes it as given, with no date conversion.
     */
    @SerializedName("date")
    private String date;

    @SerializedName("address")
    private String address;

    @SerializedName("user")
    private String user;

    @SerializedName("user_role")
    private String userRole;

    /**
     * Session and check number are primitive longs, so if they are never set they are serialized
     * as 0 rather than left out.
     */
    @SerializedName("session")
    private long session;

    /**
     * The escape is part of the serialized key, so writing a Latin letter here would change the
     * JSON key that Gson emits.
     */
    @SerializedName("\u0441heck_number")  // the first letter is the Cyrillic "с"
    private long checkNumber;

    @SerializedName("inn")
    private String inn;

    @SerializedName("device_number")
    private String deviceNumber;

    /**
     * Money totals are BigDecimal, so amounts are copied from the event without binary
     * floating-point rounding.
     */
    @SerializedName("total_cost")
    private BigDecimal totalCost;

    @SerializedName("total_cost_cash")
    private BigDecimal totalCostCash;

    @SerializedName("total_cost_card")
    private BigDecimal totalCostCard;

    @SerializedName("total_cost_emoney")
    private BigDecimal totalCostEmoney;

    @SerializedName("total_discount")
    private BigDecimal totalDiscount;

    @SerializedName("total_cashback")
    private BigDecimal totalCashback;

    @SerializedName("fiscal_kkt")
    private String fiscalKkt;

    @SerializedName("fiscal_fn")
    private String fiscalFn;

    @SerializedName("fiscal_fd")
    private String fiscalFd;

    @SerializedName("fiscal_fpd")
    private String fiscalFpd;

    @SerializedName("qrcode")
    private String qrcode;

    /**
     * Holds the list passed to setItems itself, not a copy; the service builds a new list for each
     * receipt.
     */
    @SerializedName("items")
    private List<ReceiptItem> items;

    public void setType(String type) {
        this.type = type;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAddress(String address) {
        // A null address becomes an empty string, so the address key is still written, because
        // Gson by default skips null fields.
        this.address = address == null ? "" : address;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public void setCheckNumber(long checkNumber) {
        this.checkNumber = checkNumber;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    public void setTotalCostCash(BigDecimal totalCostCash) {
        this.totalCostCash = totalCostCash;
    }

    public void setTotalCostCard(BigDecimal totalCostCard) {
        this.totalCostCard = totalCostCard;
    }

    public void setTotalCostEmoney(BigDecimal totalCostEmoney) {
        this.totalCostEmoney = totalCostEmoney;
    }

    public void setTotalDiscount(BigDecimal totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public void setTotalCashback(BigDecimal totalCashback) {
        this.totalCashback = totalCashback;
    }

    public void setFiscalKkt(String fiscalKkt) {
        this.fiscalKkt = fiscalKkt;
    }

    public void setFiscalFn(String fiscalFn) {
        this.fiscalFn = fiscalFn;
    }

    public void setFiscalFd(String fiscalFd) {
        this.fiscalFd = fiscalFd;
    }

    public void setFiscalFpd(String fiscalFpd) {
        this.fiscalFpd = fiscalFpd;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setItems(List<ReceiptItem> items) {
        this.items = items;
    }
}
