package ru.obvonex.tabletpos.engine.egais2;

import android.content.res.Resources;

import java.util.Date;

import ru.obvonex.tabletpos.R;
import ru.obvonex.common.DateUtils;

/**
 * A waybill owned by one party, carrying the parties, the transport details and the raw XML. Only
 * the sent, ack and confirm ids, the state, sourceId and errorText can change after construction.
 */
public class WayBill extends OwnedDocument {

    private String sender;
    private WayBillDirection direction;
    private PackingType packing;
    private String number;
    private Date date;
    private Date confirmDate;
    private String shipperName;
    private String shipperInn;
    private String shipperKpp;
    private String consigneeName;
    private String consigneeInn;
    private String consigneeKpp;
    private String transportName;
    private String transportNumber;
    private String driver;
    private String proxy;

    private Long sentId;
    private Long ackId;
    private Long confirmId;

    private String xmlContent;
    private String fileName;
    /**
     * The NEW default never survives construction, because the constructor always assigns the
     * passed state. A null argument therefore leaves the state null.
     */
    private WayBillState state = WayBillState.NEW;
    private Long sourceId;
    private String errorText;

    private ApiVersion attachment;

    /**
     * Every argument is stored as given except the two dates. Nothing is checked, so null strings
     * and null ids are accepted.
     */
    public WayBill(Long id, String owner, String sender, WayBillDirection direction, PackingType packing, String number, Date date,
            Date confirmDate, String shipperName, String shipperInn, String shipperKpp, String consigneeName, String consigneeInn,
            String consigneeKpp, String transportName, String transportNumber, String driver, String proxy, Long sentId, Long ackId,
            Long confirmId, String xmlContent, String fileName, WayBillState state, Long sourceId, String errorText,
            ApiVersion attachment) {

        super(id, owner);

        this.sender = sender;
        this.direction = direction;
        this.packing = packing;
        this.number = number;
        // Both dates go through DateUtils.copyDate here and again in getDate and getConfirmDate. A
        // new Date field should follow the same pattern on both sides.
        this.date = DateUtils.copyDate(date);
        this.confirmDate = DateUtils.copyDate(confirmDate);
        this.shipperName = shipperName;
        this.shipperInn = shipperInn;
        this.shipperKpp = shipperKpp;
        this.consigneeName = consigneeName;
        this.consigneeInn = consigneeInn;
        this.consigneeKpp = consigneeKpp;
        this.transportName = transportName;
        this.transportNumber = transportNumber;
        this.driver = driver;
        this.proxy = proxy;
        this.sentId = sentId;
        this.ackId = ackId;
        this.confirmId = confirmId;
        this.xmlContent = xmlContent;
        this.fileName = fileName;
        this.state = state;
        this.sourceId = sourceId;
        this.errorText = errorText;
        this.attachment = attachment;
    }

    public String getSender() {
        return sender;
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

    public Date getConfirmDate() {
        return DateUtils.copyDate(confirmDate);
    }

    public String getShipperName() {
        return shipperName;
    }

    public String getShipperInn() {
        return shipperInn;
    }

    public String getShipperKpp() {
        return shipperKpp;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getConsigneeInn() {
        return consigneeInn;
    }

    public String getConsigneeKpp() {
        return consigneeKpp;
    }

    public String getTransportName() {
        return transportName;
    }

    public String getTransportNumber() {
        return transportNumber;
    }

    public String getDriver() {
        return driver;
    }

    public String getProxy() {
        return proxy;
    }

    public Long getSentId() {
        return sentId;
    }

    public void setSentId(Long sentId) {
        this.sentId = sentId;
    }

    public Long getAckId() {
        return ackId;
    }

    public void setAckId(Long ackId) {
        this.ackId = ackId;
    }

    public Long getConfirmId() {
        return confirmId;
    }

    public void setConfirmId(Long confirmId) {
        this.confirmId = confirmId;
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public String getFileName() {
        return fileName;
    }

    public WayBillState getState() {
        return state;
    }

    public void setState(WayBillState state) {
        this.state = state;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public ApiVersion getAttachment() {
        return attachment;
    }

    /**
     * Processing state of a waybill. The display name and icon are held in the shared enum
     * constants and stay unset until loadTexts runs.
     */
    public enum WayBillState {

        NEW,
        ERROR,
        NOT_CONFIRMED,
        WAIT_UTM_ANSWER,
        REJECTED,
        ACCEPTED;

        private String displayName;
        private int iconRes;

        /**
         * Fills display names and icons of all states from the resources.
         */
        public static void loadTexts(Resources resources) {
            // This changes the enum singletons, so the texts apply to the whole process, and a
            // second call replaces them for every waybill. A constant added without lines here
            // keeps a null name and icon 0.
            NEW.setDisplayName(resources.getString(R.string.egais_ttn_state_e_new));
            ERROR.setDisplayName(resources.getString(R.string.egais_ttn_state_e_error));
            ACCEPTED.setDisplayName(resources.getString(R.string.egais_ttn_state_e_accepted));
            REJECTED.setDisplayName(resources.getString(R.string.egais_ttn_state_e_rejected));
            NOT_CONFIRMED.setDisplayName(resources.getString(R.string.egais_ttn_state_e_not_confirmed));
            WAIT_UTM_ANSWER.setDisplayName(resources.getString(R.string.egais_ttn_state_e_wait_utm_answer));

            NEW.setIconRes(R.drawable.ico_egais_ttn_new);
            ERROR.setIconRes(R.drawable.ico_egais_ttn_error);
            ACCEPTED.setIconRes(R.drawable.ico_egais_ttn_accepted);
            REJECTED.setIconRes(R.drawable.ico_egais_ttn_rejected);
            NOT_CONFIRMED.setIconRes(R.drawable.ico_egais_ttn_not_confirmed);
            WAIT_UTM_ANSWER.setIconRes(R.drawable.ico_egais_ttn_wait_utm_answer);
        }

        /**
         * Returns the loaded text, so it is null before loadTexts has run, and anything that
         * prints a state depends on that call.
         */
        @Override
        public String toString() {
            return displayName;
        }

        private void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * This is 0 until loadTexts has run.
         */
        public int getIconRes() {
            return iconRes;
        }

        private void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
