/*
 * Decimal input whose fraction digits and maximum come from the caller. format reads the current
 * scale field, so a later setScale changes both validation and formatting.
 */
package ru.obvonex.tabletpos.ui.input.view;

import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class ScaledTextInput extends DecimalTextInputBase  
{
	public ScaledTextInput(TextView view, BigDecimal value, int scale, BigDecimal max) 
	{
		super(view, value, max, scale);
	}

	@Override
	protected String format(BigDecimal value) 
	{
		return MoneyFormatter.formatDecimal(value, this.scale);
	}
}
