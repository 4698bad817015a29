/*
 * Rate arithmetic at six decimals, half-up, for division and percentages; addition is left
 * unrounded.
 */
package ru.obvonex.common;

import java.math.BigDecimal;

import ru.evotor.utils.NumberUtils;

public abstract class RateMath {
    public static BigDecimal add(BigDecimal x, BigDecimal y) {
        return x.add(y);
    }

    public static BigDecimal divideRate(BigDecimal x, BigDecimal y) {
        BigDecimal up = x.divide(y, 6, BigDecimal.ROUND_HALF_UP);
        return up;
    }

    // Учитывая нюансы округления:
    // x / y * 100 это не то же самое, что x * 100 / y
    public static BigDecimal percentage(BigDecimal x, BigDecimal quant2) {
        // A zero base returns 0 instead of throwing. Otherwise quant2 is expressed as a percent of
        // x, so 1 of 3 gives 33.333333.
        return x.compareTo(BigDecimal.ZERO) == 0
                ? BigDecimal.ZERO
                : quant2.multiply(NumberUtils.HUNDRED).divide(x, 6, BigDecimal.ROUND_HALF_UP);
    }
}
