/*
 * Holds one waybill for its owner: identity, direction, packing, number, two dates, ten transport
 * strings, the ids of shipper, consignee and supplier, a base and note, a WayBillState, two
 * registration ids and an ApiVersion. One constructor takes every value in field order.
 * WayBillState gives each state a display name and icon, but these stay empty until the static
 * loadTexts has been called with Android Resources, and what it sets is shared by every WayBill.
 */
package ru.obvonex.tabletpos.engine.egais2;

import android.content.res.Resources;

import java.util.Date;

import ru.obvonex.tabletpos.R;
import ru.obvonex.common.DateUtils;

/**
 * A waybill owned by one party, carrying the parties, the transport details and the raw XML. Only
 * the shipper, consignee and supplier ids, the state, ttnInformBRegId and wbRegId can change after construction.
 */
public class WayBill extends OwnedDocument {

    private String identity;
    private WayBillDirection direction;
    private PackingType packing;
    private String number;
    private Date date;
    private Date shippingDate;
    private String transportType;
    private String transportCompany;
    private String transportCar;
    private String transportTrailer;
    private String transportCustomer;
    private String transportDriver;
    private String transportLoadPoint;
    private String transportUnloadPoint;
    private String transportRedirect;
    private String transportForwarder;

    /**
     * Boxed Long ids, so a missing party can be kept as null; each has a setter so a party can be
     * attached after construction.
     */
    private Long shipperId;
    private Long consigneeId;
    private Long supplierId;

    private String base;
    private String note;
    /**
     * The NEW default is overwritten by the constructor, which always assigns the state argument;
     * passing null leaves the waybill with a null state, not NEW.
     */
    private WayBillState state = WayBillState.NEW;
    /**
     * Held as a Long, unlike the String wbRegId; both can be set after construction and may be
     * null.
     */
    private Long ttnInformBRegId;
    private String wbRegId;

    /**
     * Has no setter, so the API version given at construction stays with the waybill.
     */
    private ApiVersion version;

    public WayBill(Long id, String owner, String identity, WayBillDirection direction, PackingType packing, String number, Date date,
            Date shippingDate, String transportType, String transportCompany, String transportCar, String transportTrailer, String transportCustomer,
            String transportDriver, String transportLoadPoint, String transportUnloadPoint, String transportRedirect, String transportForwarder, Long shipperId, Long consigneeId,
            Long supplierId, String base, String note, WayBillState state, Long ttnInformBRegId, String wbRegId,
            ApiVersion version) {

        // OwnedDocument stores id and owner; every other field is assigned straight from its
        // argument with no validation or null check.
        super(id, owner);

        this.identity = identity;
        this.direction = direction;
        this.packing = packing;
        this.number = number;
        // Both dates go through DateUtils.copyDate here and again in getDate and getShippingDate. A
        // new Date field should follow the same pattern on both sides.
        this.date = DateUtils.copyDate(date);
        this.shippingDate = DateUtils.copyDate(shippingDate);
        this.transportType = transportType;
        this.transportCompany = transportCompany;
        this.transportCar = transportCar;
        this.transportTrailer = transportTrailer;
        this.transportCustomer = transportCustomer;
        this.transportDriver = transportDriver;
        this.transportLoadPoint = transportLoadPoint;
        this.transportUnloadPoint = transportUnloadPoint;
        this.transportRedirect = transportRedirect;
        this.transportForwarder = transportForwarder;
        this.shipperId = shipperId;
        this.consigneeId = consigneeId;
        this.supplierId = supplierId;
        this.base = base;
        this.note = note;
        this.state = state;
        this.ttnInformBRegId = ttnInformBRegId;
        this.wbRegId = wbRegId;
        this.version = version;
    }

    public String getIdentity() {
        return identity;
    }

    public WayBillDirection getDirection() {
        return direction;
    }

    public PackingType getPacking() {
        return packing;
    }

    public String getNumber() {
        return number;
    }

    public Date getDate() {
        return DateUtils.copyDate(date);
    }

    public Date getShippingDate() {
        return DateUtils.copyDate(shippingDate);
    }

    public String getTransportType() {
        return transportType;
    }

    public String getTransportCompany() {
        return transportCompany;
    }

    public String getTransportCar() {
        return transportCar;
    }

    public String getTransportTrailer() {
        return transportTrailer;
    }

    public String getTransportCustomer() {
        return transportCustomer;
    }

    public String getTransportDriver() {
        return transportDriver;
    }

    public String getTransportLoadPoint() {
        return transportLoadPoint;
    }

    public String getTransportUnloadPoint() {
        return transportUnloadPoint;
    }

    public String getTransportRedirect() {
        return transportRedirect;
    }

    public String getTransportForwarder() {
        return transportForwarder;
    }

    public Long getShipperId() {
        return shipperId;
    }

    /**
     * Replaces only the stored id; no lookup or check is done here, so any Long, including null,
     * is accepted.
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

    public String getBase() {
        return base;
    }

    public String getNote() {
        return note;
    }

    public WayBillState getState() {
        return state;
    }

    /**
     * Plain assignment with no transition rule: any state may follow any other, for example
     * ACCEPTED back to NEW.
     */
    public void setState(WayBillState state) {
        this.state = state;
    }

    public Long getTtnInformBRegId() {
        return ttnInformBRegId;
    }

    public void setTtnInformBRegId(Long ttnInformBRegId) {
        this.ttnInformBRegId = ttnInformBRegId;
    }

    public String getWbRegId() {
        return wbRegId;
    }

    public void setWbRegId(String wbRegId) {
        this.wbRegId = wbRegId;
    }

    public ApiVersion getVersion() {
        return version;
    }

    /**
     * Six states; displayName and iconRes are mutable fields on the shared enum constants, so
     * their values are global to the process.
     */
    public enum WayBillState {

        NEW,
        ERROR,
        NOT_CONFIRMED,
        WAIT_UTM_ANSWER,
        REJECTED,
        ACCEPTED;

        /**
         * null until loadTexts runs; iconRes is 0 until then.
         */
        private String displayName;
        private int iconRes;

        /**
         * Fills display names and icons of all states from the resources.
         */
        public static void loadTexts(Resources resources) {
            // Each state takes its label from the given resources; calling loadTexts again, for
            // example with resources of another locale, replaces the labels for every user of the
            // enum at once.
            NEW.setDisplayName(resources.getString(R.string.egais_ttn_state_e_new));
            ERROR.setDisplayName(resources.getString(R.string.egais_ttn_state_e_error));
            ACCEPTED.setDisplayName(resources.getString(R.string.egais_ttn_state_e_accepted));
            REJECTED.setDisplayName(resources.getString(R.string.egais_ttn_state_e_rejected));
            NOT_CONFIRMED.setDisplayName(resources.getString(R.string.egais_ttn_state_e_not_confirmed));
            WAIT_UTM_ANSWER.setDisplayName(resources.getString(R.string.egais_ttn_state_e_wait_utm_answer));

            // Icon ids are R.drawable constants that do not depend on the resources, yet they are
            // only set here, so getIconRes returns 0 for every state before loadTexts.
            NEW.setIconRes(R.drawable.ico_egais_ttn_new);
            ERROR.setIconRes(R.drawable.ico_egais_ttn_error);
            ACCEPTED.setIconRes(R.drawable.ico_egais_ttn_accepted);
            REJECTED.setIconRes(R.drawable.ico_egais_ttn_rejected);
            NOT_CONFIRMED.setIconRes(R.drawable.ico_egais_ttn_not_confirmed);
            WAIT_UTM_ANSWER.setIconRes(R.drawable.ico_egais_ttn_wait_utm_answer);
        }

        @Override
        public String toString() {
            // Returns displayName rather than the constant name, so text built from a state shows
            // the loaded label, or null before loadTexts has run.
            return displayName;
        }

        /**
         * Private, so only loadTexts can change the label.
         */
        private void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getIconRes() {
            return iconRes;
        }

        private void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
