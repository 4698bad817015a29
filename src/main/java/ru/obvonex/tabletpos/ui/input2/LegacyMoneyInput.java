/*
 * Legacy decimal input fixed at two fraction digits, formatting values with
 * MoneyFormatter.formatGroupedCents.
 */
package ru.obvonex.tabletpos.ui.input2;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

@Deprecated
public class LegacyMoneyInput extends LegacyDecimalInput 
{
	public LegacyMoneyInput(BigDecimal value, BigDecimal maxValue) 
	{
		super(value, maxValue, 2);
	}

	@Override
	protected String format(BigDecimal value)
	{
		return MoneyFormatter.formatGroupedCents(value);
	}
}
