package ru.obvonex.tabletpos.engine.access;

import android.content.Context;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class Item extends IdentifiedEntity {
	private String name;
	private String code;
	private String description;
	private TransactionGroup kind;

	public Item(Long id, String name, String code, String description, TransactionGroup kind) {
		super(id);
		this.name = name;
		this.code = code;
		this.description = description;
		this.kind = kind;
	}

	public Item(Long id) {
		super(id);
	}

	/**
	 * The id stays null, and every other field stays null until set.
	 */
	public Item() {
		this(null);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKind(TransactionGroup kind) {
		this.kind = kind;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public TransactionGroup getKind() {
		return kind;
	}

	@Override
	public String toString() {
		// The name is passed as the pattern and no Context is given, so the label is built from
		// the code and the name only.
		return format(this, this.name, null);
	}

	/**
	 * Null and empty are treated alike. Whitespace-only text still counts as a description.
	 */
	public boolean hasDescription() {
		return description != null && !description.isEmpty();
	}
	/**
	 * A null item is passed on as a null code instead of failing here.
	 */
	public static String format(Item item, String pattern, Context c) {
		return MoneyFormatter.formatCashierLabel(item == null ? null : item.getCode(), pattern, c);
	}

}
