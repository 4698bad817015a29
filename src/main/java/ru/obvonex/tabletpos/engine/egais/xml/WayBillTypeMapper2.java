/*
 * Maps EGAIS waybill element names to WaybillType values and back through the shared singleton
 * instance. Parsing ignores case, and any unrecognised name falls back to WAYBILL_V2.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillType;

/*
 * String to WaybillType mapping
 * WaybillType to String mapping
 */
public final class WayBillTypeMapper2 {
    public static final WayBillTypeMapper2 instance = new WayBillTypeMapper2();

    private WayBillTypeMapper2() {
    }

    /**
     * Both sides are uppercased with Locale.US, so "waybill_V3" maps to WAYBILL_V3 on any device
     * locale. A name such as "WayBillAct" maps to WAYBILL_V2, and a null value throws
     * NullPointerException.
     */
    public final WaybillType parseWayBillType(String value) {
        WaybillType result;
        Locale locale = Locale.US;
        String this_upper = value.toUpperCase(locale);
        Locale locale2 = Locale.US;
        String this_upper2 = "WayBill".toUpperCase(locale2);
        if (Intrinsics.areEqual(this_upper, this_upper2)) {
            result = WaybillType.WAYBILL_V1;
        } else {
            Locale locale3 = Locale.US;
            String this_upper3 = "WayBill_v2".toUpperCase(locale3);
            if (Intrinsics.areEqual(this_upper, this_upper3)) {
                result = WaybillType.WAYBILL_V2;
            } else {
                Locale locale4 = Locale.US;
                String this_upper4 = "WayBill_v3".toUpperCase(locale4);
                if (Intrinsics.areEqual(this_upper, this_upper4)) {
                    result = WaybillType.WAYBILL_V3;
                } else {
                    // unknown names fall back to WAYBILL_V2
                    result = WaybillType.WAYBILL_V2;
                }
            }
        }
        return result;
    }

    /**
     * The inverse of parseWayBillType: each constant yields its exact element name, so parsing the
     * result returns the same constant. A null argument fails in the switch, and the default
     * branch only fires for constants not listed here.
     */
    public final String toTypeName(WaybillType wbTypeUsed) {
        String it;
        switch (wbTypeUsed) {
            case WAYBILL_V1:
                it = "WayBill";
                break;
            case WAYBILL_V2:
                it = "WayBill_v2";
                break;
            case WAYBILL_V3:
                it = "WayBill_v3";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return it;
    }
}
