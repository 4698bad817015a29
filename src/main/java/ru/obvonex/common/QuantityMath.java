/*
 * Quantity arithmetic on BigDecimal. Division and multiplication round to three decimals, half-up;
 * addition and subtraction are left unrounded.
 */
package ru.obvonex.common;

import java.math.BigDecimal;

public abstract class QuantityMath {
    public static BigDecimal addQuantity(BigDecimal quant1, BigDecimal baseQuantity) {
        return quant1.add(baseQuantity);
    }

    public static BigDecimal subtractQuantity(BigDecimal quant1, BigDecimal quant2) {
        return quant1.subtract(quant2);
    }

    public static BigDecimal divideQuantity(BigDecimal quant1, BigDecimal baseQuantity) {
        // A zero divisor throws ArithmeticException; 1 divided by 3 gives 0.333.
        return quant1.divide(baseQuantity, 3, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal multiplyQuantity(BigDecimal baseQuantity, BigDecimal resultQuantity) {
        return baseQuantity.multiply(resultQuantity)
                .setScale(3, BigDecimal.ROUND_HALF_UP);
    }
}
