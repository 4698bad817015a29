/*
 * Decimal input with two fraction digits and a caller-given maximum. Values are formatted through
 * MoneyFormatter.formatGroupedCents for the initial text, for setValue and on focus loss.
 */
package ru.obvonex.tabletpos.ui.input.view;

import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class MoneyTextInput extends DecimalTextInputBase
{
	public MoneyTextInput(TextView view, BigDecimal value, BigDecimal maxValue) 
	{
		super(view, value, maxValue, 2);
	}

	@Override
	protected String format(BigDecimal value)
	{
		return MoneyFormatter.formatGroupedCents(value);
	}
}
