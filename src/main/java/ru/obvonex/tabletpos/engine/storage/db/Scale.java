package ru.obvonex.tabletpos.engine.storage.db;

import java.math.BigDecimal;

/**
 * Factors that money, quantities and percents are stored multiplied by (as longs), the same as
 * BaseQuery's TOTAL_SCALE_2B, SCALE_3 and TOTAL_SCALE_2.
 */
public final class Scale {
    public static final BigDecimal MONEY = new BigDecimal(100).setScale(2);
    public static final BigDecimal QUANTITY = new BigDecimal(1000).setScale(3);
    public static final BigDecimal PERCENT = new BigDecimal(100).setScale(2);

    private Scale() {
    }
}
