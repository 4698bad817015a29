package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.egais2.ExtendedDocument;
import ru.obvonex.tabletpos.engine.egais2.ParcelableRecord;

import kotlin.jvm.internal.Intrinsics;

/**
 * Waybill with header and positions. Both are passed to checkParameterIsNotNull.
 */
public final class WaybillDto extends Document2 {
    private final WaybillHeaderDto header;
    private final List<WaybillPositionDto> positions;

    public final WaybillHeaderDto getHeader() {
        return header;
    }

    public final List<WaybillPositionDto> getPositions() {
        return positions;
    }

    /**
     * positionDtos is stored as passed, so an empty list gives a waybill without positions.
     */
    public WaybillDto(WaybillHeaderDto header, List<WaybillPositionDto> positionDtos) {
        super();
        Intrinsics.checkParameterIsNotNull(header, "header");
        Intrinsics.checkParameterIsNotNull(positionDtos, "positionDtos");
        this.header = header;
        this.positions = positionDtos;
    }

    /**
     * wbRegId, wbNumber and wbDate are checked by the header and are never null here, while
     * identity, egaisFixNumber and egaisFixDate may be null.
     */
    public final ExtendedDocument toDocument(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new ExtendedDocument(null, owner, header.getIdentity(), header.getWbRegId(), header.getEgaisFixNumber(), header.getEgaisFixDate(), header.getWbNumber(), header.getWbDate(), null, null, null, null);
    }

    /**
     * Header fields. docNumber, transportId, docDate and carrier are not passed to checkParameterIsNotNull and
     * may be null.
     */
    public static final class WaybillHeaderDto {
        /**
         * The constructor leaves identity, egaisFixNumber, egaisFixDate and supplier unchecked, so
         * their getters may return null.
         */
        private final String identity;
        private final String wbRegId;
        private final String egaisFixNumber;
        private final Date egaisFixDate;
        private final String wbNumber;
        private final Date wbDate;
        /**
         * shipper and consignee are checked in the constructor and are never null.
         */
        private final OrgInfoDto shipper;
        private final OrgInfoDto consignee;
        private final OrgInfoDto supplier;

        public final String getIdentity() {
            return identity;
        }

        public final String getWbRegId() {
            return wbRegId;
        }

        public final String getEgaisFixNumber() {
            return egaisFixNumber;
        }

        public final Date getEgaisFixDate() {
            return egaisFixDate;
        }

        public final String getWbNumber() {
            return wbNumber;
        }

        public final Date getWbDate() {
            return wbDate;
        }

        public final OrgInfoDto getShipper() {
            return shipper;
        }

        public final OrgInfoDto getConsignee() {
            return consignee;
        }

        public final OrgInfoDto getSupplier() {
            return supplier;
        }

        /**
         * shipperDto and consigneeDto go through checkParameterIsNotNull, while supplier does not, so only the
         * supplier is optional.
         */
        public WaybillHeaderDto(String identity, String wbRegId, String egaisFixNumber, Date egaisFixDate, String wbNumber, Date wbDate, OrgInfoDto shipperDto, OrgInfoDto consigneeDto, OrgInfoDto supplier) {
            Intrinsics.checkParameterIsNotNull(wbRegId, "wbRegId");
            Intrinsics.checkParameterIsNotNull(wbNumber, "wbNumber");
            Intrinsics.checkParameterIsNotNull(wbDate, "wbDate");
            Intrinsics.checkParameterIsNotNull(shipperDto, "shipperDto");
            Intrinsics.checkParameterIsNotNull(consigneeDto, "consigneeDto");
            this.identity = identity;
            this.wbRegId = wbRegId;
            this.egaisFixNumber = egaisFixNumber;
            this.egaisFixDate = egaisFixDate;
            this.wbNumber = wbNumber;
            this.wbDate = wbDate;
            this.shipper = shipperDto;
            this.consignee = consigneeDto;
            this.supplier = supplier;
        }
    }

    public static final class WaybillPositionDto {
        private final String identity;
        private final String informBRegId;
        private final Date date;

        /**
         * identity and informBRegId are checked, while date is stored even when null.
         */
        public WaybillPositionDto(String identity, String informBRegId, Date date) {
            Intrinsics.checkParameterIsNotNull(identity, "identity");
            Intrinsics.checkParameterIsNotNull(informBRegId, "informBRegId");
            this.identity = identity;
            this.informBRegId = informBRegId;
            this.date = date;
        }

        /**
         * Each call builds a new ParcelableRecord from two null leading arguments, identity and
         * informBRegId, so two calls return distinct objects.
         */
        public final ParcelableRecord getIdentity() {
            return new ParcelableRecord(null, null, identity, informBRegId);
        }
    }
}
