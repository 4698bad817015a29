package ru.obvonex.tabletpos.engine.access;

import android.content.Context;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class Item extends IdentifiedEntity {
	private String code;
	private String name;
	private String description;
	private TransactionGroup kind;

	public Item(Long id, String code, String name, String description, TransactionGroup kind) {
		super(id);
		this.code = code;
		this.name = name;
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

	public void setCode(String code) {
		this.code = code;
	}

	public void setKind(TransactionGroup kind) {
		this.kind = kind;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public TransactionGroup getKind() {
		return kind;
	}

	@Override
	public String toString() {
		// The code is passed on and no Context is given, so the label is built from
		// the name and the code only.
		return format(this, this.code, null);
	}

	/**
	 * Null and empty are treated alike. Whitespace-only text still counts as a description.
	 */
	public boolean hasDescription() {
		return description != null && !description.isEmpty();
	}
	/**
	 * A null item is passed on as a null name instead of failing here.
	 */
	public static String format(Item item, String code, Context c) {
		return MoneyFormatter.formatCashierLabel(item == null ? null : item.getName(), code, c);
	}

}
