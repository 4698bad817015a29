/*
 * Shared numeric bounds and BigDecimal constants for prices, sums, quantities, percents and
 * barcode template fields, plus a ten-minute timeout. The class only declares them and checks
 * nothing itself.
 */
package ru.obvonex.common;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public abstract class Limits {
	public static final BigDecimal MAX_AMOUNT = new BigDecimal("9999999999");
	/**
	 * Scales differ: two decimals for money, three for quantity and weight. BigDecimal.equals is
	 * scale-sensitive, so compare values against these with compareTo.
	 */
	public static final BigDecimal MAX_PRICE = new BigDecimal("9999.99");
	public static final BigDecimal MAX_SUM = new BigDecimal("9999999.99");
	public static final BigDecimal MAX_TOTAL = new BigDecimal("9999999.99");
	public static final BigDecimal MAX_QUANTITY = new BigDecimal("99999.999");
	
	public static final BigDecimal HUNDRED = new BigDecimal("100");
    public static final BigDecimal CENT = new BigDecimal("0.01");
    public static final BigDecimal MILLI = new BigDecimal("0.001");

    public static final BigDecimal MAX_UNIT_PRICE = new BigDecimal("9999.99");
    public static final BigDecimal MAX_WEIGHT = new BigDecimal("9999.999");
    /**
     * ONE and UNIT are both BigDecimal.ONE.
     */
    public static final BigDecimal ONE = BigDecimal.ONE;
	public static final BigDecimal TWENTY = new BigDecimal(20);
	public static final BigDecimal UNIT = BigDecimal.ONE;
	public static final BigDecimal TEN = new BigDecimal(10);
	public static final BigDecimal MAX_PERCENT = new BigDecimal("99.999");
	public static final BigDecimal MILLI_UNIT = new BigDecimal("0.001");
	public static final BigDecimal MAX_RATIO = new BigDecimal("999.999");
	  
	/**
	 * Evaluates to 6, the digit count of 199999.
	 */
	public static final int MAX_NUMBER_LENGTH = String.valueOf(199999).length();

    public static final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(10);

    // Barcode template items (the import's ADDBARCODETEMPLATES): field and symbol counts fit a 13-digit barcode.
    public static final BigDecimal MIN_FIELD_LENGTH = BigDecimal.ONE;
    public static final BigDecimal MAX_FIELD_LENGTH = new BigDecimal("13");
    public static final BigDecimal MIN_SYMBOL_COUNT = BigDecimal.ONE;
    public static final BigDecimal MAX_SYMBOL_COUNT = new BigDecimal("13");
    /**
     * MIN_PRICE and MIN_QUANTITY are the same objects as CENT and MILLI, the smallest steps at two
     * and three decimals.
     */
    public static final BigDecimal MIN_PRICE = CENT;
    public static final BigDecimal MIN_QUANTITY = MILLI;
}
