/*
 * Money arithmetic on BigDecimal. add and subtract keep the full scale, while the other operations
 * round to two decimals, half-up.
 */
package ru.obvonex.common;

import java.math.BigDecimal;

import ru.evotor.utils.NumberUtils;

public abstract class MoneyMath {

    public static BigDecimal add(BigDecimal x, BigDecimal negativeBaseTotal) {
        BigDecimal round = x.add(negativeBaseTotal);
        return round;
    }

    public static BigDecimal subtract(BigDecimal negativeTotal, BigDecimal x) {
        return negativeTotal.subtract(x);
    }

    public static BigDecimal divide2(BigDecimal x, BigDecimal y) {
        return x.divide(y, 2, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal multiplyRounded(BigDecimal quantity, BigDecimal price) {
        return quantity.multiply(price).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal applyPercent(BigDecimal x, BigDecimal other) {
        // Divides after multiplying, so only one rounding happens: 250 at 15 gives 37.50.
        return x.multiply(other).divide(NumberUtils.HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal fromDouble(double value) {
        // The double's exact binary value is what gets rounded, so 2.675, which is stored just
        // below that value, becomes 2.67.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}
