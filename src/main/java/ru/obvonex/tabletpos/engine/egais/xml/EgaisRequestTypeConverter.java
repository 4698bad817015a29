/*
 * Maps a request-type name to an EgaisRequestType constant with one case-insensitive switch, and
 * the single shared instance holds no state. Plain names and their _V2 variants often map to the
 * same constant, so several names can give one constant and a name cannot be recovered from a
 * constant here.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.util.Locale;

import ru.obvonex.tabletpos.engine.egais2.EgaisRequestType;

public final class EgaisRequestTypeConverter {
    public static final EgaisRequestTypeConverter instance = new EgaisRequestTypeConverter();

    private EgaisRequestTypeConverter() {
    }

    public EgaisRequestType parse(String value) {
        // Uppercasing with Locale.US makes the match independent of the device locale. For
        // example, "WayBill_v2" becomes "WAYBILL_V2" and yields WAY_BILL. A null value throws
        // NullPointerException at this call.
        switch (value.toUpperCase(Locale.US)) {
            case "WAYBILL":
                return EgaisRequestType.WAY_BILL;
            case "WAYBILLACT":
                return EgaisRequestType.WAY_BILL_ACT;
            case "ACTWRITEOFF":
                return EgaisRequestType.ACT_WRITE_OFF;
            case "ACTWRITEOFFSHOP_V2":
                return EgaisRequestType.ACT_WRITE_OFF_SHOP;
            case "QUERYRESTSSHOP_V2":
                return EgaisRequestType.QUERY_RESTS_SHOP;
            case "ACTCHARGEONSHOP_V2":
                return EgaisRequestType.ACT_CHARGE_ON_SHOP;
            case "WAYBILL_V2":
                return EgaisRequestType.WAY_BILL;
            case "WAYBILLACT_V2":
                return EgaisRequestType.WAY_BILL_ACT;
            case "ACTWRITEOFF_V2":
                return EgaisRequestType.ACT_WRITE_OFF;
            case "QUERY_RESTS":
                return EgaisRequestType.QUERY_RESTS;
            case "QUERYRESTS_V2":
                return EgaisRequestType.QUERY_RESTS;
            case "QUERY_CLIENTS":
                return EgaisRequestType.QUERY_CLIENTS;
            case "QUERYCLIENTS_V2":
                return EgaisRequestType.QUERY_CLIENTS;
            case "WAYBILLTICKET":
                return EgaisRequestType.CONFIRM_TICKET;
            case "INFOVERSIONTTN":
                return EgaisRequestType.INFO_VERSION_TTN;
            case "TRANSFERTOSHOP":
                return EgaisRequestType.TRANSFER_TO_SHOP;
            case "TRANSFERFROMSHOP":
                return EgaisRequestType.TRANSFER_FROM_SHOP;
            case "QUERYRESENDDOC":
                return EgaisRequestType.QUERY_RESEND_DOC;
        }
        // Any name not listed above falls through to null, so callers must handle a null result.
        return null;
    }
}
