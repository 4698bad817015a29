/*
 * Extracts the markup contained in a marked-up price as price * m / (m + 100), at two decimals
 * with half-even rounding: 120 with markup 20 gives 20.00.
 */
package ru.obvonex.common;

import java.math.BigDecimal;

import ru.evotor.utils.NumberUtils;

public abstract class MarginMath {
    // Расчет наценки
    public static BigDecimal calculateMarkup(BigDecimal price, BigDecimal markup) {
        return price.multiply(markup)
                .divide(markup.add(NumberUtils.HUNDRED), 2, BigDecimal.ROUND_HALF_EVEN);
    }
}
