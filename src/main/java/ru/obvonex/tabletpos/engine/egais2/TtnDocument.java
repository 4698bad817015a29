package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * All fields are non-final, yet no setters exist, so values change only through construction.
 */
public final class TtnDocument extends OwnedDocument {
    /**
     * issueDate, shipDate and endDate are stored and returned by reference, unlike
     * ExtendedDocument, which copies its dates. Mutating a returned Date alters this document.
     */
    private Date issueDate;
    private String number;
    private String docId;
    private String transportId;
    private String extra1;
    private String extra2;
    private EgaisRequestType status;
    private ConfirmationResult shipper;
    private Date shipDate;
    private String driver;
    private String vehicle;
    private ConfirmationResult consignee;
    private String note;
    private Date endDate;

    public final Date getIssueDate() {
        return issueDate;
    }

    public final String getNumber() {
        return number;
    }

    public final String getDocId() {
        return docId;
    }

    public final String getTransportId() {
        return transportId;
    }

    public final String getExtra1() {
        return extra1;
    }

    public final String getExtra2() {
        return extra2;
    }

    public final EgaisRequestType getStatus() {
        return status;
    }

    public final ConfirmationResult getShipper() {
        return shipper;
    }

    public final Date getShipDate() {
        return shipDate;
    }

    public final String getDriver() {
        return driver;
    }

    public final String getVehicle() {
        return vehicle;
    }

    public final ConfirmationResult getConsignee() {
        return consignee;
    }

    public final String getNote() {
        return note;
    }

    public TtnDocument(Long id, String owner, Date issueDate, String number, String docId, String transportId, String extra1, String extra2, EgaisRequestType status, ConfirmationResult shipper, Date shipDate, String driver, String vehicle, ConfirmationResult consignee, String note, Date endDate) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(docId, "docId");
        Intrinsics.checkParameterIsNotNull(transportId, "transportId");
        this.issueDate = issueDate;
        this.number = number;
        this.docId = docId;
        this.transportId = transportId;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.status = status;
        this.shipper = shipper;
        this.shipDate = shipDate;
        this.driver = driver;
        this.vehicle = vehicle;
        this.consignee = consignee;
        this.note = note;
        this.endDate = endDate;
    }

    public final Date getEndDate() {
        return endDate;
    }
}
