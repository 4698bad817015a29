/*
 * Decimal input with two fraction digits, capped at Limits.MAX_PRICE. Values are formatted through
 * MoneyFormatter.formatTwoDecimals when set or when the view loses focus.
 */
package ru.obvonex.tabletpos.ui.input.view;

import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class PriceTextInput extends DecimalTextInputBase
{
	public PriceTextInput(TextView view, BigDecimal value) 
	{
		super(view, value, Limits.MAX_PRICE, 2);
	}

	@Override
	protected String format(BigDecimal value) 
	{
		return MoneyFormatter.formatTwoDecimals(value);
	}
}
