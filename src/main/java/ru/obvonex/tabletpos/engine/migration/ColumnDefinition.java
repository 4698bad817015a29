/*
 * Describes one table column and renders it as a SQL column clause for TableBuilder and AddColumn.
 * The name and type are fixed at construction, while the constraint flags and the default are
 * changed through setters that return this, so calls can be chained.
 */
package ru.obvonex.tabletpos.engine.migration;

public class ColumnDefinition {
	private final String name;
	private final String type;
	
	private boolean primaryKey;
	private boolean autoIncrement;
	private boolean unique;
	private boolean notNull;
	private String defaultValue;
	
	public ColumnDefinition(String name, String type) {
		this(name, type, false, false, false, false, null);
	}
	
	public ColumnDefinition(String name, String type, boolean primaryKey,
			boolean autoIncrement, boolean unique, boolean notNull,
			String defaultValue) {
		super();
		this.name = name;
		this.type = type;
		this.primaryKey = primaryKey;
		this.autoIncrement = autoIncrement;
		this.unique = unique;
		this.notNull = notNull;
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Example: name "price", type INTEGER, notNull true and default "0" give "[price] INTEGER NOT
	 * NULL DEFAULT '0'".
	 */
	public String toSql() {
		String result = "[" + this.name +"] " + this.type;
		
		// AUTOINCREMENT is emitted only together with PRIMARY KEY, and UNIQUE only when the column
		// is not the primary key, so those flags have no effect in the other cases.
		if (this.primaryKey) {
			result += " PRIMARY KEY";
			if (this.autoIncrement)
				result += " AUTOINCREMENT";
		} else if (this.unique) {
			result += " UNIQUE";
		}
		
		if (this.notNull)
			result += " NOT NULL";
		
		if (this.defaultValue != null) {
			result += " DEFAULT '" + this.defaultValue + "'";
		}
		
		return result;
	}

	public ColumnDefinition setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
		return this;
	}

	public ColumnDefinition setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
		return this;
	}

	public ColumnDefinition setUnique(boolean unique) {
		this.unique = unique;
		return this;
	}

	public ColumnDefinition setNotNull(boolean notNull) {
		this.notNull = notNull;
		return this;
	}

	public ColumnDefinition setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}
}
