/*
 * Applies a percentage rate to a total and rounds the result to the rate's rounding step according
 * to its round type; with no rate, the total is only rounded to cents, half-up. toPercent works
 * the other way and expresses a changed total as a percent change of the original.
 */
package ru.obvonex.common;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.catalog.RoundType;

public class DiscountRounding {
	private static final BigDecimal CENT = new BigDecimal("0.01");
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	private static final BigDecimal HALF = new BigDecimal("0.5");
	
	public static BigDecimal roundDiscount(BigDecimal negativeBaseTotal, Rate rate) {
		if (rate != null) {
			return roundToMode(
                    negativeBaseTotal, rate.getValue(),
                     rate.getRoundType(),
                     rate.getLimit());
		} else {
	        return roundToMode(
                    negativeBaseTotal, BigDecimal.ZERO, RoundType.ROUND_HALF_UP, CENT);
		}
	}
	
	private static BigDecimal roundToMode(BigDecimal negativeBaseTotal, BigDecimal percent, RoundType roundType, BigDecimal roundItem) {
        BigDecimal round = negativeBaseTotal.multiply(percent.add(HUNDRED)).divide(HUNDRED);

		// отбрасываем центы, потом округляем, потом опеределяем, наскольк отличаемся от круглой суммы и решаем, куда перенести
		BigDecimal scale = round.divide(roundItem, 7, BigDecimal.ROUND_HALF_UP);
		BigDecimal scaled = scale.setScale(0, BigDecimal.ROUND_DOWN);
		BigDecimal diff = scale.subtract(scaled);
		if (diff.compareTo(BigDecimal.ZERO) != 0) {
			switch (roundType) {
			case ROUND_UP:
				scaled = scaled.add(BigDecimal.ONE);
				break;
			case ROUND_HALF_UP:
				if (diff.abs().compareTo(HALF) >= 0) {
					// Example: -123.45 at -10 gives -111.105. At a 0.01 step that is -11110.5,
					// which truncates to -11110 with diff -0.5. That diff reaches HALF, so the
					// value moves one step away from zero to -11111, which is -111.11.
					scaled = scaled.add(BigDecimal.valueOf(diff.signum()));
				}
				break;
			default:
				// оставляем как есть
			}
			round = MoneyMath.multiplyRounded(scaled, roundItem);
		}

		return round;
    }
	    
    public static BigDecimal toPercent(BigDecimal originalTotal, BigDecimal total) {
		// Changing 200 to 180 gives (180 - 200) * 100 / 200 = -10.000000.
		return originalTotal.compareTo(BigDecimal.ZERO) == 0 

                ? BigDecimal.ZERO
                : RateMath.percentage(originalTotal,
                MoneyMath.subtract(total, originalTotal));
	}
}
