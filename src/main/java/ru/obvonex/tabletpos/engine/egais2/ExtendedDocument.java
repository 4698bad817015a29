/*
 * Holds an owned document with identity, registration and fix numbers, a waybill number and two
 * dates, plus links to four other records by id. The string fields and dates are set once in the
 * constructor. The four Long links have setters, so they can be filled in or cleared after the
 * document is built.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.common.DateUtils;

/**
 * Dates are copied in and out; only the four ids can change after construction.
 */
public class ExtendedDocument extends OwnedDocument {
    /**
     * No field in this class is null-checked, so any string or date may be null.
     */
    private String identity;
    private String wbRegId;
    private String egaisFixNumber;
    private Date egaisFixDate;
    private String wbNumber;
    private Date wbDate;
    /**
     * Ids are Long, so null can be stored; unboxing a null id to long throws
     * NullPointerException.
     */
    private Long shipperId;
    /**
     * consigneeId, supplierId and wayBillId follow the same nullable Long rule as shipperId.
     */
    private Long consigneeId;
    private Long supplierId;
    private Long wayBillId;

    public ExtendedDocument(Long id, String owner, String identity, String wbRegId, String egaisFixNumber, Date egaisFixDate, String wbNumber, Date wbDate, Long shipperId, Long consigneeId, Long supplierId, Long wayBillId) {
        super(id, owner);
        this.identity = identity;
        this.wbRegId = wbRegId;
        this.egaisFixNumber = egaisFixNumber;
        this.egaisFixDate = DateUtils.copyDate(egaisFixDate);
        this.wbNumber = wbNumber;
        this.wbDate = DateUtils.copyDate(wbDate);
        this.shipperId = shipperId;
        this.consigneeId = consigneeId;
        this.supplierId = supplierId;
        this.wayBillId = wayBillId;
    }

    public String getIdentity() {
        return identity;
    }

    public String getWbRegId() {
        return wbRegId;
    }

    public String getEgaisFixNumber() {
        return egaisFixNumber;
    }

    /**
     * Passes through DateUtils.copyDate on each call, as getWbDate does, matching how the
     * constructor stored the date.
     */
    public Date getEgaisFixDate() {
        return DateUtils.copyDate(egaisFixDate);
    }

    public String getWbNumber() {
        return wbNumber;
    }

    public Date getWbDate() {
        return DateUtils.copyDate(wbDate);
    }

    public Long getShipperId() {
        return shipperId;
    }

    /**
     * Accepts null, which removes the shipper link; the other three id setters behave the same
     * way.
     */
    public void setShipperId(Long shipperId) {
        this.shipperId = shipperId;
    }

    public Long getConsigneeId() {
        return consigneeId;
    }

    public void setConsigneeId(Long consigneeId) {
        this.consigneeId = consigneeId;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public Long getWayBillId() {
        return wayBillId;
    }

    public void setWayBillId(Long wayBillId) {
        this.wayBillId = wayBillId;
    }
}
