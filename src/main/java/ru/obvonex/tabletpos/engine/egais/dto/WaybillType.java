/*
 * Three waybill variants a WaybillRequestDocument and its entity carry.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

public enum WaybillType {
    WAYBILL_V1,
    WAYBILL_V2,
    WAYBILL_V3
}
