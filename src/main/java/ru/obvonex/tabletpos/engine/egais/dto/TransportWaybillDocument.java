/*
 * Models an outgoing transport waybill: a header with direction, packing type, dates, transport
 * and parties, a list of priced positions with optional box trees, and the ApiVersion it targets.
 * toRequest flattens the uid, the header and the transport details into a WayBill in state NEW,
 * tagged with that version. Positions are converted separately: for each one the caller passes a
 * ProductInfo and an item id to toItem, which yields a PricedProductPosition. Shipper, consignee,
 * supplier and boxes are kept on these objects but are not written into either result here.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.PackingType;
import ru.obvonex.tabletpos.engine.egais2.PricedProductPosition;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.WayBill;
import ru.obvonex.tabletpos.engine.egais2.WayBillDirection;

public final class TransportWaybillDocument extends Document2 {
    /**
     * May be null; it is copied into the WayBill as its identity.
     */
    private final String uid;
    private final TransportWaybillHeader header;
    private final List<TransportWaybillPosition> positions;
    /**
     * Required; passed unchanged as the final WayBill argument.
     */
    private final ApiVersion version;

    public final String getUid() {
        return this.uid;
    }

    public final TransportWaybillHeader getHeader() {
        return this.header;
    }

    public final List<TransportWaybillPosition> getPositions() {
        return this.positions;
    }

    public final ApiVersion getVersion() {
        return this.version;
    }

    /**
     * uid may be null; headerDto, positions and version are required. An empty positions list is
     * accepted.
     */
    public TransportWaybillDocument(String uid, TransportWaybillHeader headerDto, List<TransportWaybillPosition> positions, ApiVersion version) {
        Intrinsics.checkParameterIsNotNull(headerDto, "headerDto");
        Intrinsics.checkParameterIsNotNull(positions, "positions");
        Intrinsics.checkParameterIsNotNull(version, "version");
        this.uid = uid;
        this.header = headerDto;
        this.positions = positions;
        this.version = version;
    }

    /**
     * owner is required. The header's transport cannot be null, because the header constructor
     * rejects it, so reading its fields below cannot fail on a missing transport.
     */
    public final WayBill toRequest(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        // Each header value is pulled once into a local so the long constructor call below reads
        // in WayBill order. unitType may be null and is passed on as it is.
        String identity = this.uid;
        WayBillDirection type = this.header.getType();
        PackingType unitType = this.header.getUnitType();
        String number = this.header.getNumber();
        Date date = this.header.getDate();
        Date shippingDate = this.header.getShippingDate();
        TransportDto transport = this.header.getTransport();

        // Keep this argument order. The transport values go in as type, company, car, trailer,
        // customer, driver, load point, unload point, redirect and forwarder. Three nulls follow,
        // then the base and the note. Swapping two String arguments still compiles but
        // stores the values in the wrong fields.
        return new WayBill(null, owner, identity, type, unitType, number, date, shippingDate,
                transport.getType(), transport.getCompany(), transport.getCar(), transport.getTrailer(),
                transport.getCustomer(), transport.getDriver(), transport.getLoadPoint(), transport.getUnloadPoint(),
                transport.getRedirect(), transport.getForwarder(), null, null, null,
                this.header.getBase(), this.header.getNote(), WayBill.WayBillState.NEW, null,
                null, this.version);
    }

    /**
     * Required: direction, number, date, shipping date, transport details, shipper and consignee.
     * Unit type, supplier, base and note may be null.
     */
    public static final class TransportWaybillHeader {
        /**
         * WayBill direction; required.
         */
        private final WayBillDirection type;
        /**
         * Packing type; may be null and is passed to WayBill unchanged.
         */
        private final PackingType unitType;
        private final String number;
        private final Date date;
        private final Date shippingDate;
        private final TransportDto transport;
        /**
         * The constructor requires shipper and consignee, but toRequest does not read them.
         */
        private final OrgInfoDto shipper;
        private final OrgInfoDto consignee;
        /**
         * Optional; null is allowed.
         */
        private final OrgInfoDto supplier;
        /**
         * Base goes into WayBill just before the note; both may be null.
         */
        private final String base;
        private final String note;

        /**
         * The Date objects are stored by reference, so a caller that later mutates its Date also
         * changes this header.
         */
        public TransportWaybillHeader(WayBillDirection type, PackingType unitType, String number, Date date, Date shippingDate, TransportDto transportDto, OrgInfoDto shipperDto, OrgInfoDto consigneeDto, OrgInfoDto supplier, String base, String note) {
            Intrinsics.checkParameterIsNotNull(type, "type");
            Intrinsics.checkParameterIsNotNull(number, "number");
            Intrinsics.checkParameterIsNotNull(date, "date");
            Intrinsics.checkParameterIsNotNull(shippingDate, "shippingDate");
            Intrinsics.checkParameterIsNotNull(transportDto, "transportDto");
            Intrinsics.checkParameterIsNotNull(shipperDto, "shipperDto");
            Intrinsics.checkParameterIsNotNull(consigneeDto, "consigneeDto");
            this.type = type;
            this.unitType = unitType;
            this.number = number;
            this.date = date;
            this.shippingDate = shippingDate;
            this.transport = transportDto;
            this.shipper = shipperDto;
            this.consignee = consigneeDto;
            this.supplier = supplier;
            this.base = base;
            this.note = note;
        }

        public final WayBillDirection getType() {
            return this.type;
        }

        public final PackingType getUnitType() {
            return this.unitType;
        }

        public final String getNumber() {
            return this.number;
        }

        public final Date getDate() {
            return this.date;
        }

        public final Date getShippingDate() {
            return this.shippingDate;
        }

        public final TransportDto getTransport() {
            return this.transport;
        }

        public final OrgInfoDto getShipper() {
            return this.shipper;
        }

        public final OrgInfoDto getConsignee() {
            return this.consignee;
        }

        public final OrgInfoDto getSupplier() {
            return this.supplier;
        }

        public final String getBase() {
            return this.base;
        }

        public final String getNote() {
            return this.note;
        }
    }

    /**
     * One priced line. productInfoDto, quantity, price, identity, inform-A and inform-B are
     * required. Pack id, batch and boxes may be null.
     */
    public static final class TransportWaybillPosition {
        /**
         * Source of the product code that toItem writes. The ProductInfo given to toItem is a
         * separate object.
         */
        private final ProductDto productInfoDto;
        private final String packId;
        private final BigDecimal quantity;
        private final BigDecimal price;
        /**
         * Optional batch text, copied into PricedProductPosition as it is.
         */
        private final String batch;
        private final String positionUid;
        /**
         * toItem uses only its value string.
         */
        private final NameDto informA;
        /**
         * Supplies both the name and the type-range JSON in toItem.
         */
        private final ItemDto informB;
        /**
         * Nested box structure for this line. It may be null, and toItem leaves it out.
         */
        private final List<BoxTree> boxes;

        /**
         * quantity and price are stored as the BigDecimal values given. No scale or sign is
         * enforced here.
         */
        public TransportWaybillPosition(ProductDto productInfoDto, String packId, BigDecimal quantity, BigDecimal price, String batch, String identity, NameDto informADto, ItemDto informBDto, List<BoxTree> boxes) {
            Intrinsics.checkParameterIsNotNull(productInfoDto, "productInfoDto");
            Intrinsics.checkParameterIsNotNull(quantity, "quantity");
            Intrinsics.checkParameterIsNotNull(price, "price");
            Intrinsics.checkParameterIsNotNull(identity, "identity");
            Intrinsics.checkParameterIsNotNull(informADto, "informADto");
            Intrinsics.checkParameterIsNotNull(informBDto, "informBDto");
            this.productInfoDto = productInfoDto;
            this.packId = packId;
            this.quantity = quantity;
            this.price = price;
            this.batch = batch;
            this.positionUid = identity;
            this.informA = informADto;
            this.informB = informBDto;
            this.boxes = boxes;
        }

        /**
         * Returns the ProductDto, not the egais2 ProductInfo passed to toItem.
         */
        public final ProductDto getProductInfo() {
            return this.productInfoDto;
        }

        public final String getPackId() {
            return this.packId;
        }

        public final BigDecimal getQuantity() {
            return this.quantity;
        }

        public final BigDecimal getPrice() {
            return this.price;
        }

        public final String getBatch() {
            return this.batch;
        }

        public final String getPositionUid() {
            return this.positionUid;
        }

        public final NameDto getInformA() {
            return this.informA;
        }

        public final ItemDto getInformB() {
            return this.informB;
        }

        public final List<BoxTree> getBoxes() {
            return this.boxes;
        }

        /**
         * Builds the PricedProductPosition in a fixed order: null, itemId, product code,
         * productInfo, packId, quantity, price, batch, position uid, inform-A value, inform-B
         * name, type JSON. productInfo is required here, and itemId is whatever the caller
         * assigns.
         */
        public final PricedProductPosition toItem(ProductInfo productInfo, long itemId) {
            Intrinsics.checkParameterIsNotNull(productInfo, "productInfo");

            TypedRangesDto typedRanges;

            // The type JSON is null when informB has no TypedRangesDto; otherwise it is that dto's
            // toJson text. Example: a position with a type set stores its JSON, and one without
            // stores null.
            return new PricedProductPosition(null, itemId, this.productInfoDto.getCode(), productInfo,
                    this.packId, this.quantity, this.price, this.batch, this.positionUid, this.informA.getValue(),
                    this.informB.getName(), (typedRanges = this.informB.getType()) != null
                            ? typedRanges.toJson() : null);
        }
    }
}
