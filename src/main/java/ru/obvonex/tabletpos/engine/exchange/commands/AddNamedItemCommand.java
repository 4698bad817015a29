/*
 * Adds a named line to a catalog commodity from an import command of two arguments, item code then
 * line name, or serializes such a command back to a text record. doExecute clears the code and
 * name fields, validates and stores the arguments, looks the commodity up by code and refuses a
 * missing one or a group. It then queries for lines matching the commodity id and the name, and
 * inserts a new selected line only if none exists, so repeating the same command adds nothing. The
 * Builder fills code and name for serialize, and executing overwrites them with the parsed
 * arguments.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityLine;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.exchange.format.FieldFormatter;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.CommodityNotFoundException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.data.filter2.PeriodFilter;
import ru.obvonex.tabletpos.engine.data.filter2.SearchOperations;
import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("ConstantConditions")
public class AddNamedItemCommand extends ArgumentCommand
{
	//=============================================================================================
	// Constructor
	//=============================================================================================

	public AddNamedItemCommand()
	{
	}

	@SuppressWarnings("WeakerAccess")
	private AddNamedItemCommand(Builder builder)
	{
		// Only the builder path sets these fields ahead of execution, and they feed serialize.
		this.code = builder.code;
		this.name = builder.name;
	}

	//=============================================================================================
	// Override methods
	//=============================================================================================

	@Override
	protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache cache) throws CommandException
	{
		Cursor2<CommodityLine> cursor = null;
		// Cleared first so that if parsing fails partway, no value from a builder or an earlier
		// run survives; for example, an empty name leaves code null.
		code = null;
		name = null;
		parseArgs(daoProvider, args);

		LineItemEditor lineItemEditor = daoProvider.getLineItemEditor();
		SearchOperations searchOperations = daoProvider.getSearchOperations();

		Commodity commodity = lineItemEditor.findByCode(code, true);
		// Groups count as not found, so lines attach only to non-group commodities.
		if(commodity == null || commodity.isGroup())
		{
			throw new CommodityNotFoundException();
		}

		try
		{
			PeriodFilter lineFilter = new PeriodFilter();
			// The cast makes Java pick the Object overload of wrapValue for the name.
			lineFilter.max = ValueFactory.wrapValue((Object) name);
			lineFilter.min = ValueFactory.wrapValue(commodity.getId());

			cursor = searchOperations.query(lineFilter, true);
			// A matching line already present makes the command a silent no-op.
			if(cursor.getCount() == 0)
			{
				CommodityLine commodityLine = new CommodityLine();
				commodityLine.setLabel(name);
				commodityLine.setCommodity(commodity);
				commodityLine.setSelected(true);

				// An insert that reports false becomes a DbModifyException, and the finally block
				// still closes the cursor.
				if(!searchOperations.insert(commodityLine))
				{
					throw new DbModifyException();
				}
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}

	@Override
	protected int expectedArgCount()
	{
		return 2;
	}

	@Override
	public boolean isStandalone()
	{
		return true;
	}

	//=============================================================================================
	// Public static methods
	//=============================================================================================

	public static Builder builder()
	{
		return new Builder();
	}

	//=============================================================================================
	// Public methods
	//=============================================================================================

	public String serialize()
	{
		// Null fields become empty strings before escaping, so a builder with only a code set
		// still yields two fields joined by the separator.
		String[] raw = new String[]{ code, name };
		for (int i = 0; i < raw.length; i++)
		{
			if (raw[i] == null) raw[i] = "";
			raw[i] = FieldFormatter.escape(raw[i]);
		}

		return StringUtils.join(raw, FieldFormatter.getSeparator());
	}

	public static final class Builder
	{
		public Builder setCode(String code)
		{
			this.code = code;
			return this;
		}

		public Builder setName(String name)
		{
			this.name = name;
			return this;
		}

		public AddNamedItemCommand build()
		{
			return new AddNamedItemCommand(this);
		}

		private String code;
		private String name;
	}

	//=============================================================================================
	// Private methods
	//=============================================================================================

	private void parseArgs(DaoProvider daoProvider, String[] args) throws CommandException
	{
		if(!validateArgs(daoProvider, args))
		{
			throw new NotEnoughParamsException();
		}

		// The name is checked before the code, so when both are empty the error reports field 1,
		// not field 0.
		name = args[1];
		if(name == null || name.isEmpty())
		{
			throw new IncorrectFieldException(1);
		}

		code = args[0];
		if(code == null || code.isEmpty())
		{
			throw new IncorrectFieldException(0);
		}
	}

	//=============================================================================================
	// Private fields
	//=============================================================================================

	private String code;
	private String name;
}
